/*
 * A tip card whose only setup fixes its mode at 6.
 */
package app.insight;

public final class SimpleTipCard extends InsightBase {

    public SimpleTipCard() {
        setMode(6);
    }
}
