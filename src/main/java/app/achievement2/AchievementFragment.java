/*
 * Shows one achievement category as a three-column grid of level badges, and can turn the same
 * grid into a shareable image. onCreateView reads the category from the arguments, builds the rows
 * through setupRecyclerView and fillItems, and listens for a local broadcast that refills the rows
 * and may open the achievement screen. Sharing runs through messages on a weak handler. The share
 * menu shows a popup bound to that handler, codes 1282 and 1283 switch the list into a sharing
 * layout and schedule a capture, and the 8192 result passes the output to a share call and
 * restores the normal list. The rows live in one list that is cleared and refilled in place, so
 * SpanLookup keeps working on the same reference.
 */
package app.achievement2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.achievement.AchievementDetailAdapter;
import config.ConfigManager;
import app.fragment.PageFragment;
import app.lifecycle.TextDecoder;
import app.recycler.ItemClickListener;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.share.SharePopupDialog;
import app.state.StatusData;
import app.util.SpanText;
import app.thresholds.GoalTables;
import app.unlock.UnlockTrack;
import app.util.StepUtils;
import app.util4.ScreenCaptureHelper;
import app.workout2.ShareDialogs;
import app.workout2.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.GetAchievementActivity;

public class AchievementFragment extends PageFragment implements ReceiverHolder.ReceiverCallback2, WeakHandler.HandlerCallback, ItemClickListener {

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AchievementDetailAdapter adapter;

    /**
     * Level data for the chosen category. It stays null when the category is outside 0 to 4, and
     * fillItems, onReceive and the list-switching helpers check for that.
     */
    UnlockTrack progressManager;
    /**
     * Rows shown by the grid. Each row's steps value marks its kind: 8 and 9 are the sharing
     * header and footer, 10 or 12 the current-level row, and 11 a level cell.
     */
    List<StatusData> items;

    ReceiverHolder<AchievementFragment> broadcastReceiver;
    WeakHandler<AchievementFragment> handler;
    ScreenCaptureHelper shareTask;
    /**
     * Set by showLoadingBackground and cleared by clearListBackground. While it is true, the share
     * menu does not open another popup.
     */
    private boolean isLoading;

    /**
     * Category read from the arguments. Values outside 0 to 4 get no list and fall back to the
     * default title.
     */
    int achievementType = 0;
    /**
     * Time of the last accepted click for each row kind, keyed by steps value and measured with
     * SystemClock.elapsedRealtime.
     */
    private final SparseArray<Long> lastClickTimes = new SparseArray<>();

    /**
     * No view is built when the inflater has no context. The receiver registered here is removed
     * in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (context == null) {
            sendHomeEvent();
            return null;
        }

        // The handler is created before the list and the menu, so the share popup and the capture
        // messages have a handler to post to.
        handler = new WeakHandler<>(this);

        // The category must be read before setupRecyclerView, which picks the level data from it.
        // With no arguments it stays 0.
        Bundle bundle = getArguments();
        if (null != bundle) {
            achievementType = bundle.getInt(TextDecoder.decode("B3kEZQ==", "testflag"), 0);
        }

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        bindRecyclerView(view);
        setupRecyclerView(context);

        setHasOptionsMenu(true);

        broadcastReceiver = new ReceiverHolder<>(this);
        IntentFilter intentFilter = new IntentFilter();
        // This is the same action onReceive compares against, and it triggers a refill of the
        // rows.
        intentFilter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    void bindRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
    }

    /**
     * Values 0 to 4 pass through. Any other value becomes 5, and the method then leaves the
     * adapter, layout manager, progressManager and items unset, so the grid stays empty.
     */
    void setupRecyclerView(Context context) {
        int type = achievementType;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                type = 5;
        }

        if (type < 5) {
            progressManager = UnlockTrack.getTrack(context, type);
            items = new ArrayList<>();
            fillItems(items, false);

            adapter = new AchievementDetailAdapter(context, items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);

            // The grid has three columns. SpanLookup makes non-level rows take the whole width and
            // each level cell one column, so levels fill rows of three.
            layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setSpanSizeLookup(new SpanLookup(items));
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Stored under the same key onCreateView reads, so it only takes effect if called before the view is
     * created.
     */
    public void setAchievementType(int type) {
        Bundle args = new Bundle();
        args.putInt(TextDecoder.decode("B3kEZQ==", "testflag"), type);
        setArguments(args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The field is cleared after unregistering, so a later call skips the unregister.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Rebuilds the rows in place in the given list. With startSharing false it builds the normal
     * screen. With true it adds header and footer rows, hides levels above the current one, and
     * skips both the progress ratio and the stored-level update. Nothing changes if the activity
     * or progressManager is missing.
     */
    void fillItems(List<StatusData> items, boolean startSharing) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (progressManager == null) {
            return;
        }

        items.clear();

        // The header row is added only when currentLevel is 0 or more.
        if (startSharing && progressManager.currentLevel >= 0) {
            StatusData item0 = new StatusData();
            item0.setSteps(8);
            items.add(item0);
        }

        StatusData item1;
        int type = progressManager.getTypeId();
        SharedPreferences sharedPreferences = StepUtils.getMainPrefs(activity);

        int current = progressManager.getCurrentLevel();

        item1 = new StatusData();
        // Row for the current level. Category 2 uses kind 12 instead of 10, and both kinds span
        // the full width.
        item1.setSteps(type == 2 ? 12 : 10);
        item1.setSubtitle(progressManager.getLabelAt(current));
        item1.setEnabled(current >= 0);
        // While sharing, -1 is stored in place of the progress ratio.
        item1.setRatio(startSharing ? -1 : progressManager.getProgressAt(current));

        CharSequence summary = progressManager.getLabelText(activity, current);
        // The label text is used only while sharing and only when it is not null. The normal
        // screen always shows the description.
        if (!startSharing || null == summary) {
            summary = progressManager.getDescription(activity, current);
        }
        item1.setSummary(summary);

        item1.setTopMargin(progressManager.getIconId(current, true));
        item1.setBottomMargin(progressManager.getIconId(current, false));
        items.add(item1);

        // prev is read before the update below, so this pass still marks the levels above the old
        // stored value as newly reached. For example, prev 1 and current 3 select levels 2 and 3.
        int prev = progressManager.getStoredLevel(TextDecoder.decode("LHMbdQBjDF8daA5uZQ==", "testflag"));
        if (!startSharing && prev < current) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // apply runs only when setLevelIfLower reports a change.
            if (progressManager.setLevelIfLower(TextDecoder.decode("LHMbdQBjDF8daA5uZQ==", "testflag"), current, editor)) {
                editor.apply();
            }
        }

        int value;
        for (int i = 0; i < progressManager.labels.length; i++) {
            // while sharing, only levels up to the current one are shown
            if (startSharing && current >= 0 && i > current) {
                break;
            }

            item1 = new StatusData();
            item1.mode = type;
            item1.target = i;
            item1.setSteps(11);
            item1.setEnabled(current >= i);
            if (!startSharing) {
                item1.setSelected(current >= i && prev < i);
            }
            item1.setSubtitle(progressManager.getLabelAt(i));
            item1.setTopMargin(progressManager.getIconId(i, true));
            // Levels above the current one take the icon for index -1.
            item1.setBottomMargin(i > current ? progressManager.getIconId(-1, false) : progressManager.getIconId(i, false));

            int leftResId = 0;
            int leftCount = 0;
            String rightText = null;
            // Category 1 adds a corner badge based on t, the sum of the two GoalTables entries at
            // this index. lastTimes is added only when timestamps has that index.
            if (type == 1) {
                long t = 0;
                if (null != GoalTables.timestamps && i >= 0 && i < GoalTables.timestamps.length) {
                    t = GoalTables.timestamps[i];
                    if (null != GoalTables.lastTimes && i >= 0 && i < GoalTables.lastTimes.length) {
                        t += GoalTables.lastTimes[i];
                    }
                }

                // A t of 0 or 1 gives no badge. From 2 to 9 the number is shown with a suffix,
                // from 10 to 99 as a plain number, and from 100 up a star drawable replaces the
                // text. For example, t = 42 shows 42.
                if (t > 1) {
                    if (t < 10) {
                        rightText = String.valueOf(t) + TextDecoder.decode("WA==", "testflag");
                    } else if (t < 100) {
                        rightText = String.valueOf(t);
                    } else {
                        leftResId = R.drawable.ac_corner_star;
                    }

                    leftCount = R.drawable.lib_ac_badge_corner_bg;
                }
            }

            // count carries the badge background id and total carries the star id. Each is 0 when
            // unused.
            item1.setCount(leftCount);
            item1.setTotal(leftResId);
            item1.setLabel(rightText);

            items.add(item1);
        }

        // Footer row for the shared image, built from a string resource with a fire drawable and
        // the value 13.
        if (startSharing) {
            item1 = new StatusData();
            item1.setSteps(9);
            value = 13;
            Drawable fire = androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ac_emoji_fire);
            CharSequence label = SpanText.formatWithDrawables(activity, activity.getString(2131886465), new Drawable[]{fire}, value);

            item1.setSummary(label);
            items.add(item1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.menu_share) {
            ConfigManager.getInstance().notify(getContext(), 1, TextDecoder.decode("lILN5fW7", "testflag"),
                    TextDecoder.decode("lYjk5cKxgKHb6fqi", "testflag"),
                    TextDecoder.decode("lojy5Mir", "testflag"));
            // While a capture is running, the tap is still consumed but no second popup opens.
            if (!isLoading) {
                SharePopupDialog popupDialog = new SharePopupDialog(context, handler);
                popupDialog.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 4096 goes to the pending capture helper when one exists. Other codes, or a
        // missing helper, go to the superclass.
        if (requestCode == 4096) {
            ScreenCaptureHelper shareTask = this.shareTask;
            if (shareTask != null) {
                shareTask.onPermissionResult(requestCode, permissions, grantResults);
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ((TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag").equals(action))) {
            // These fields stay null for categories outside 0 to 4, so the refill is skipped
            // there.
            if (adapter != null && progressManager != null && items != null) {
                fillItems(items, false);
                adapter.notifyDataSetChanged();

                // The activity is started only while the fragment is attached.
                if (isAdded()) {
                    GetAchievementActivity.startIfValid(context, progressManager.getTypeId());
                }
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (message.what) {
            // Capture step posted by showLoadingBackground. The list is measured at its current
            // width with unlimited height, so every row is laid out before the helper captures it.
            // arg1 carries the share target code.
            case 256:
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                shareTask = new ScreenCaptureHelper(this, handler, recyclerView, "", message.arg1);
                break;
            // Codes 1280 and 1281 capture a separately built share view for targets 8194 and 8195,
            // without switching the list into sharing layout.
            case 1280:
                shareTask = new ScreenCaptureHelper(this, handler, GetAchievementActivity.createShareView(activity,
                        R.layout.share_achievement_fb,
                        progressManager,
                        progressManager.getCurrentLevel()), "", 8194);
                break;
            case 1281:
                shareTask = new ScreenCaptureHelper(this, handler, GetAchievementActivity.createShareView(activity,
                        R.layout.share_achievement_ins,
                        progressManager,
                        progressManager.getCurrentLevel()), "", 8195);
                break;
            // Codes 1282 and 1283 first switch the list into sharing layout. The capture itself
            // follows through message 256.
            case 1282:
                showLoadingBackground(8196);
                break;
            case 1283:
                showLoadingBackground(8197);
                break;
            // Capture result. arg1 is the target code given when the helper was created, and obj
            // is passed to the matching share call only when it is a String. Each target uses its
            // own share-title index: 3, 4, 5 and 2.
            case 8192:
                int ss = message.arg1;
                String title = getString(2131886717);
                String description = getString(2131886718);
                Object object = message.obj;
                if (object instanceof String) {
                    switch (ss) {
                        case 8194:
                            ShareDialogs.shareToFacebook(activity, TextDecoder.decode("EG8ZLhRhCmUMbwhrSGsOdAZuYQ==", "testflag"), (String) message.obj, title, description, ConfigManager.getInstance().getShareTitle(activity, 3));
                            break;
                        case 8195:
                            ShareDialogs.shareToFacebook(activity, TextDecoder.decode("EG8ZLhtuGnQPZxVhCy4ObgNyXmlk", "testflag"), (String) message.obj, title, description, ConfigManager.getInstance().getShareTitle(activity, 4));
                            break;
                        case 8196:
                            ShareDialogs.shareToFacebook(activity, TextDecoder.decode("EG8ZLgZ3AHQaZRUuB24LcghpZA==", "testflag"), (String) message.obj, title, description, ConfigManager.getInstance().getShareTitle(activity, 5));
                            break;
                        case 8197:
                            ShareDialogs.shareImage(activity, (String) object, title, description, ConfigManager.getInstance().getShareTitle(activity, 2));
                            break;
                    }
                }
                // This runs for every result, even with no String or an unknown target, so the
                // list always leaves sharing layout.
                clearListBackground();
                break;
        }
    }

    /**
     * Undoes showLoadingBackground. It clears isLoading, refills the normal rows, sets both layout
     * dimensions back to -1 (MATCH_PARENT) and removes the background.
     */
    private void clearListBackground() {
        if (getContext() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (recyclerView == null) {
            return;
        }

        isLoading = false;

        fillItems(items, false);
        adapter.notifyDataSetChanged();

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        recyclerView.setLayoutParams(layoutParams);

        recyclerView.setBackground(null);
    }

    /**
     * type is the share target code, 8196 or 8197, which reaches the capture as arg1 of message
     * 256.
     */
    private void showLoadingBackground(int type) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (recyclerView == null) {
            return;
        }

        isLoading = true;

        fillItems(items, true);
        adapter.notifyDataSetChanged();

        int attr = android.R.attr.windowBackground;
        // The list takes the theme's window background for the capture, and clearListBackground
        // removes it again.
        int drawbleId = ThemeUtils.Companion.resolveThemeAttr(context, attr);
        recyclerView.setBackgroundResource(drawbleId);

        // capture the list once the sharing layout has been applied
        Message message = Message.obtain(handler, 256, type, 0);
        handler.sendMessageDelayed(message, 100);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position, Object item) {
        if (position < 0) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        StatusData statusData = items.get(position);
        int steps = statusData.getSteps();

        long current = SystemClock.elapsedRealtime();
        long last = 0;
        // indexOfKey handles the first click of a row kind, which leaves last at 0.
        if (lastClickTimes.indexOfKey(steps) >= 0) {
            try {
                Long val = lastClickTimes.get(steps);
                last = val != null ? val : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ignore repeated clicks on the same item type within 800 ms
        long delta = current - last;
        // The limit applies per row kind, not per position, so two different level cells tapped
        // 500 ms apart count as a repeat. An ignored click does not update the time: with a click
        // accepted at 10000 ms, one at 10500 is dropped and one at 10850 is accepted.
        if (delta < 800) {
            return;
        }
        lastClickTimes.put(steps, current);

        // Only enabled level cells (kind 11) open the detail screen, passing their category and
        // level index.
        if (11 == steps && statusData.getEnabled()) {
            GetAchievementActivity.startWithExtras(activity, statusData.mode, statusData.target, 1);
        }
    }

    @Override
    public int getTitleResId() {
        // Categories 1 to 4 have their own title. 0 and any other value use the default.
        int titleId;
        switch (achievementType) {
            case 1:
                titleId = 2131886245;
                break;
            case 2:
                titleId = 2131886211;
                break;
            case 3:
                titleId = 2131886879;
                break;
            case 4:
                titleId = 2131886880;
                break;
            default:
                titleId = 2131886437;
        }

        return titleId;
    }

    /**
     * Holds the same list object that the fragment refills, so the spans follow the current rows
     * without a new lookup.
     */
    static class SpanLookup extends GridLayoutManager.SpanSizeLookup {

        List<StatusData> items;

        public SpanLookup(List<StatusData> items) {
            this.items = items;
        }

        @Override
        public int getSpanSize(int position) {
            // Positions outside the list default to a single column.
            if (null == items || position < 0 || position >= items.size()) {
                return 1;
            }

            switch (items.get(position).getSteps()) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12: {
                    return 3;
                }
            }

            return 1;
        }
    }
}
