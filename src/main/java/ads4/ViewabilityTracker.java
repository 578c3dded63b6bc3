/*
 * Decides when the viewability stats of one ad are sent as a position advances. It works on two
 * lists from a SlotCollection: pending stats that fire once their start time is reached, and view
 * stats that need a visible share held over a threshold distance of position. onPositionChanged
 * measures the weakly held anchor view and calls checkStats, which removes each stat whose outcome
 * is settled and sends the collected ones through StatSender.
 */
package ads4;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ViewabilityTracker {
    public final ArrayList<ViewStat> viewStats;
    public final ArrayList<OvvStatistic> pendingStats;
    public WeakReference<View> anchorView;
    public float lastPosition = -1f;

    public ViewabilityTracker(ArrayList<OvvStatistic> pendingStats, ArrayList<ViewStat> viewStats) {
        this.viewStats = viewStats;
        this.pendingStats = pendingStats;
    }

    public static ViewabilityTracker create(SlotCollection config) {
        ArrayList<OvvStatistic> pendingStats = config.getSortedItems();
        ArrayList<ViewStat> viewStats = config.getBanners();
        return new ViewabilityTracker(pendingStats, viewStats);
    }

    public void clear() {
        WeakReference<View> anchorView = this.anchorView;
        if (anchorView != null) {
            anchorView.clear();
        }
        viewStats.clear();
        pendingStats.clear();
        this.anchorView = null;
    }

    public void checkStats(double percent, float position, float height, Context context) {
        if (pendingStats.isEmpty() && viewStats.isEmpty()) {
            return;
        }
        // Without a context every view stat's start is reset to -1, so measuring starts over once
        // the view is back.
        if (context == null) {
            for (ViewStat viewStat : viewStats) {
                viewStat.setPosition(-1f);
            }
            return;
        }
        ArrayList<NamedValue> stats = new ArrayList<>();
        // Only the tail is examined: the loop stops as soon as the last item's start time is after
        // the position.
        while (!pendingStats.isEmpty() && FloatUtils.compare(pendingStats.get(pendingStats.size() - 1).getStartTime(), position) != 1) {
            OvvStatistic stat = pendingStats.remove(pendingStats.size() - 1);
            boolean perChance = stat.percent <= percent;
            boolean enabled = stat.isEnabled2();
            // A removed stat is sent when the visibility check matches its flag, visible enough
            // and enabled or not visible enough and disabled; otherwise it is dropped unsent.
            if (perChance && enabled || (!perChance && !enabled)) {
                stats.add(stat);
            }
        }
        // Remaining distance to the end, compared with each stat's threshold.
        float maxSeconds = height - position;
        Iterator<ViewStat> iterator = viewStats.iterator();
        while (iterator.hasNext()) {
            ViewStat viewStat = iterator.next();
            int percentNeeded = viewStat.percent;
            float startPosition = viewStat.getPosition();
            boolean belowBan = percent < percentNeeded;
            boolean isInvalid = startPosition < 0f;
            // Too little distance remains for the threshold while the requirement is not met, so
            // the stat is settled and removed now.
            if (FloatUtils.compare(maxSeconds, viewStat.threshold) == -1 && (belowBan || isInvalid)) {
                if (!viewStat.sent) {
                    stats.add(viewStat);
                }
            } else {
                if (belowBan) {
                    // Below the required share: the start is cleared and the stat kept for later
                    // checks.
                    viewStat.setPosition(-1f);
                    continue;
                } else if (isInvalid) {
                    // First position at which the share is met; it is recorded as the start and
                    // the stat kept.
                    viewStat.setPosition(position);
                    continue;
                } else if (FloatUtils.compare(position - startPosition, viewStat.threshold) == -1) {
                    continue;
                }
                if (viewStat.sent) {
                    stats.add(viewStat);
                }
            }
            // Every path that does not continue removes the stat, so each one is settled at most
            // once.
            iterator.remove();
        }
        if (!stats.isEmpty()) {
            StatSender.send(stats, context);
        }
    }

    public void onPositionChanged(float current, float height) {
        // Changes of less than one unit are skipped, except once the position reaches the height,
        // so the end is always checked.
        if (FloatUtils.compare(current, height) == -1) {
            if (Math.abs(current - lastPosition) < 1f) {
                return;
            }
        }
        View view = null;
        double fraction = 0.0;
        WeakReference<View> anchorView = this.anchorView;
        if (anchorView != null) {
            View anchorViewLink = anchorView.get();
            if (anchorViewLink != null) {
                fraction = com.my.target.q1_2.c(anchorViewLink);
                view = anchorViewLink;
            }
        }
        // A cleared or missing view passes a null context, which takes the reset path in
        // checkStats.
        checkStats(fraction, current, height, view == null ? null : view.getContext());
        lastPosition = current;
    }

    public void setView(View view) {
        // A null view clears the existing reference but keeps the wrapper; with no wrapper yet, a
        // reference to null is stored.
        if (view == null) {
            WeakReference<View> anchorViewLink = anchorView;
            if (anchorViewLink != null) {
                anchorViewLink.clear();
                return;
            }
        }
        this.anchorView = new WeakReference<>(view);
    }
}
