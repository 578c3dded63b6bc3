/*
 * A list of AdItem steps, kept in order, with an AdListener for the outcome; being an ArrayList,
 * it gets its steps through add.
 */
package adconfig;

import org.json.JSONArray;

import java.util.ArrayList;

import admodel.AdItem;
import ng.AdListener;

/** An ad request: the waterfall of AdItems to try in order, and who hears the outcome. */
public class AdLoadRequest extends ArrayList<AdItem> {
    /**
     * Null after the no-argument constructor until setListener is called.
     */
    private AdListener listener;

    public AdLoadRequest() {
    }

    public AdLoadRequest(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** The steps' types, one per AdItem, as AdInfo reports them. */
    public JSONArray getJsonArray() {
        JSONArray array = new JSONArray();
        // One entry per step in list order, e.g. steps of types x and y give ["x","y"].
        for (AdItem item : this) array.put(item.getType());
        return array;
    }
}
