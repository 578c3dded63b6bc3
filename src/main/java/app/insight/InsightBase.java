/*
 * Shared base for insights: a mode that subclasses set (default 1), a fixed default type of 14,
 * and a premium flag read once from InsightPrefs canShow() at construction.
 */
package app.insight;

import insight.settings.InsightPrefs;

public class InsightBase {
    private final int defaultType = 14;
    private boolean premium;
    private int mode = 1;

    public final int getDefaultType() {
        return this.defaultType;
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public InsightBase() {
        this.premium = InsightPrefs.companion.canShow();
    }

    public void setMode(int i) {
        this.mode = i;
    }
}
