/*
 * Tracks live activities as weak references in a lazily created stack, so holding them here never
 * keeps an activity from being collected. Callers push an activity and later query it by exact
 * class or remove it by instance. Both lookups prune entries whose referent has already been
 * cleared.
 */
package app.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {

    /**
     * Holder class: the JVM creates the single instance the first time Holder is initialized,
     * which happens on the first getInstance call.
     */
    private static final class Holder {
        static final ActivityStack instance = new ActivityStack();
    }

    private Stack<WeakReference<Activity>> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return Holder.instance;
    }

    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        // Appends to the top without a duplicate check, so pushing the same activity twice leaves
        // two entries.
        activities.add(new WeakReference<>(activity));
    }

    public boolean containsActivity(Class<?> classType) {
        boolean containsClass = false;
        if (activities != null && activities.size() > 0) {

            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> next = iterator.next();
                Activity activity = next.get();
                if (activity == null) {
                    iterator.remove();
                    continue;
                }
                // Only an exact class match counts, so a subclass instance does not. The loop
                // stops at the first hit, which leaves any later cleared entries unpruned.
                if (activity.getClass().equals(classType)) {
                    containsClass = true;
                    break;
                }
            }
        }
        return containsClass;
    }

    public void removeActivity(Activity activityObj) {

        if (activityObj == null || activities == null) {
            return;
        }
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> next = iterator.next();
            Activity activity = next.get();
            if (activity == null) {
                iterator.remove();
                continue;
            }
            // Compares by identity and keeps looping after a match, so every entry for this
            // instance is removed.
            if (activity == activityObj) {
                iterator.remove();
            }
        }
    }
}
