/*
 * Supplies configuration strings by passing encoded literals and the same second argument to
 * TextDecoder.decode. No result is cached, so each call decodes again.
 */
package app.config3;

import app.lifecycle.TextDecoder;

public class SecondaryConfigKeys {
    public static String getAnalyticsKey() {
        return TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0UzRDBKN0wxQzE=", "testflag");
    }

    public static String getCdnUrl() {
        String decoded;
        // Math.random() returns values in [0, 1), so values below 0.5 choose the first literal and
        // values of 0.5 or above choose the second, giving even odds per call.
        if (Math.random() < 0.5) {
            decoded = TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0oyRTRGOE03RjE=", "testflag");
        } else {
            decoded = TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0EwRTRBMUc2Qzc=", "testflag");
        }
        return decoded;
    }

    public static String getSupportUrl() {
        String decoded;
        if (Math.random() < 0.5) {
            // Uses the same coin flip as getCdnUrl, so two successive calls may return different
            // strings.
            decoded = TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0IwRzNCN0c3QzI=", "testflag");
        } else {
            decoded = TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0s2TTFFOUU0QTM=", "testflag");
        }
        return decoded;
    }

    public static String getTimeoutKey() {
        String decoded;
        if (Math.random() < 0.5) {
            // Each call flips its own coin, so callers cannot expect results from separate calls
            // to match.
            decoded = TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0EyQDdFOUIxQzA=", "testflag");
        } else {
            decoded = TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0IwQDRKNkQxQzU=", "testflag");
        }
        return decoded;
    }

    public static String getRetryKey() {
        return TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0oyQTdAOUE5QDE=", "testflag");
    }

    public static String getCacheKey() {
        return TextDecoder.decode("EGFZYQJwRHAbYkozXzRfMlI2ATkLOWsyQTRRL0YyRjRANUA5Qzc=", "testflag");
    }
}
