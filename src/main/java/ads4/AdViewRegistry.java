/*
 * Tracks which AdView is bound to each View, holding both weakly so the registry keeps neither
 * alive. register drops the AdView's old binding, unbinds any other live AdView from the target
 * view, and then stores the new pair.
 */
package ads4;

import android.view.View;

import be.AdView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class AdViewRegistry {
    public static final WeakHashMap<View, WeakReference<AdView>> viewRegistry = new WeakHashMap<>();

    public static void register(View view, AdView adView) {
        removeStale(adView);
        WeakReference<AdView> reference = viewRegistry.get(view);
        if (reference != null) {
            AdView previous = reference.get();
            if (previous != null) {
                previous.unregisterView();
            }
        }
        viewRegistry.put(view, new WeakReference<>(adView));
    }

    public static void removeStale(AdView adView) {
        // Removes at most one entry, the first whose AdView is cleared or equals adView. It
        // returns right away so the for-each loop never advances over the changed map, which would
        // throw ConcurrentModificationException.
        for (Map.Entry<View, WeakReference<AdView>> entry : viewRegistry.entrySet()) {
            View view = entry.getKey();
            WeakReference<AdView> weakReference = entry.getValue();
            if (weakReference == null) {
                continue;
            }
            AdView next = weakReference.get();
            if (next == null || next == adView) {
                viewRegistry.remove(view);
                return;
            }
        }
    }
}
