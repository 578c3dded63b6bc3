/*
 * Serializable record that ties a waterfall loader to the name and identity hash of the activity
 * it serves.
 */
package app.ads2;

import java.io.Serializable;

import ads3.WaterfallAdLoader;

public class AdSlot implements Serializable {
    public boolean active;

    public String activityName;

    public int activityHash;

    public WaterfallAdLoader loader;
}
