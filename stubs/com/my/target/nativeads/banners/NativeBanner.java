// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.nativeads.banners;

/** The text of a native banner ad, and whether it carries a video. */
public class NativeBanner {
    private final String title;
    private final String body;
    private final String callToAction;

    public NativeBanner(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public boolean isVideo() {
        return false;
    }
}
