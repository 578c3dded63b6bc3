// Stand-in for com.google.android.ump.ConsentDebugSettings (user-messaging-platform, not served).
package com.google.android.ump;

/** Debug settings of a consent request; the stand-in needs none. */
public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }
}
