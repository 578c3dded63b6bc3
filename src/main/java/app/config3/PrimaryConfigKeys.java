/*
 * Supplies configuration strings by passing a fixed encoded literal and the same second literal to
 * TextDecoder.decode; nothing is cached, so every call decodes again.
 */
package app.config3;

import app.lifecycle.TextDecoder;

public class PrimaryConfigKeys {
    public static String getApiKey() {
        return TextDecoder.decode("XDZAOUsvDHgPbRdsAy8NYQluVHI=", "testflag");
    }

    public static String getEndpointUrl() {
        return TextDecoder.decode("XDZAOUsvDHgPbRdsAy8GbhNlQ3NGaStpFWw=", "testflag");
    }

    public static String getRegionCode() {
        String decoded;
        // getRegionCode picks one of two literals with even odds on each call, so repeated calls
        // may return different values.
        if (Math.random() < 0.5) {
            decoded = TextDecoder.decode("XDZAOUsvDHgPbRdsAy8BYRNpR2U=", "testflag");
        } else {
            decoded = TextDecoder.decode("XDZAOUsvDHgPbRdsAy8BYRNpR2UfdjZkEW8=", "testflag");
        }
        return decoded;
    }

    public static String getLocaleCode() {
        return TextDecoder.decode("XDZAOUsvDHgPbRdsAy8OcBctXnBXbg==", "testflag");
    }

    public static String getTokenKey() {
        return TextDecoder.decode("XDZAOUsvDHgPbRdsAy8dZRBhQ2RXZA==", "testflag");
    }
}
