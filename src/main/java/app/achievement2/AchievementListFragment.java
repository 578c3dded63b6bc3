/*
 * Lists every calorie goal level with its completion state and date under a header showing the
 * current level, and lets the user share that progress. Sharing runs as a message chain through
 * the WeakHandler: the share menu opens a dialog tied to the handler, codes 1280 and 1281 hand a
 * separately built share view to a ScreenCaptureHelper, while 1282 and 1283 switch the list into a
 * compact image layout and post 256, which lays the list out at full height and gives it to a
 * helper. Message 8192 dispatches the share by mode, then refreshList restores the normal list. A
 * local broadcast rebuilds the list, and the loading flag blocks a second share dialog while the
 * image layout is shown.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.achievement.AchievementAdapter;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import config.ConfigManager;
import app.featureflag.DateUtils;
import app.util.SpanText;
import app.fragment.PageFragment;
import app.lifecycle.TextDecoder;
import app.recycler.ItemClickListener;
import app.share.SharePopupDialog;
import app.state.StatusData;
import app.thresholds.GoalTables;
import app.unlock.UnlockText;
import app.unlock.UnlockTrack;
import app.util.StepUtils;
import app.util4.ScreenCaptureHelper;
import app.workout2.ShareDialogs;
import app.workout2.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.GetAchievementActivity;

public class AchievementListFragment extends PageFragment implements ReceiverHolder.ReceiverCallback2, WeakHandler.HandlerCallback, ItemClickListener {
    List<StatusData> items;
    /**
     * Level track for index 0, loaded once in onCreateView; buildItems does nothing while it is
     * null, and the share codes read its current level.
     */
    UnlockTrack stepData;

    AchievementAdapter adapter;
    RecyclerView recyclerView;
    ScreenCaptureHelper shareTask;
    WeakHandler<AchievementListFragment> handler;
    ReceiverHolder<AchievementListFragment> receiver;
    /**
     * True from showShareCard until refreshList, while the list holds the image layout;
     * onOptionsItemSelected skips the share dialog during that time.
     */
    private boolean loading;

    @Override
    public int getTitleResId() {
        return R.string.achievement;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (context == null) {
            sendHomeEvent();
            return null;
        }

        // The handler must exist before the share dialog or any capture helper receives it.
        handler = new WeakHandler<>(this);

        View root = inflater.inflate(R.layout.fragment_list, container, false);
        stepData = UnlockTrack.getTrack(context, 0);

        bindViews(root);
        setupList(context);
        setHasOptionsMenu(true);

        receiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter();
        // onReceive compares against this same action, so both strings must change together. onDestroyView
        // unregisters the receiver.
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            if (getContext() != null && receiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            }
            // Nulling the receiver makes a repeated onDestroyView call a no-op.
            receiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        if (item.getItemId() == R.id.menu_share) {
            // Reports the share tap through ConfigManager with decoded arguments, then opens the
            // dialog unless the list is already in the image layout.
            ConfigManager.getInstance().notify(getContext(), 1, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("P2UCZR7m4ZCLsNbpx7WGnaI=", "testflag"), TextDecoder.decode("lojy5Mir", "testflag"));
            if (!loading) {
                new SharePopupDialog(context, handler).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 4096 is the request code routed to the current capture helper; any other code, or no
        // helper yet, goes to the default handling.
        if (requestCode == 4096 && shareTask != null) {
            shareTask.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void bindViews(@NonNull View root) {
        recyclerView = root.findViewById(R.id.rv_list);
    }

    void setupList(@NonNull Context context) {
        items = new ArrayList<>();
        buildItems(items, false);

        adapter = new AchievementAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Undoes showShareCard: clears loading, rebuilds the normal rows and restores MATCH_PARENT
     * size with no background, since case 256 measured and laid out the list at its full content
     * height.
     */
    private void refreshList() {
        if (getContext() == null || adapter == null || recyclerView == null) {
            return;
        }

        loading = false;
        buildItems(items, false);
        adapter.notifyDataSetChanged();

        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(lp);
        recyclerView.setBackground(null);
    }

    @Override
    public void handleMessage(Message msg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 256:
                // Measures at the current width with unbounded height, then lays out at the
                // measured size so every row is laid out before the helper gets the view; msg.arg1
                // carries the share mode from showShareCard.
                recyclerView.measure(ViewGroup.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), ViewGroup.MeasureSpec.EXACTLY), ViewGroup.MeasureSpec.makeMeasureSpec(0, ViewGroup.MeasureSpec.UNSPECIFIED));
                recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                shareTask = new ScreenCaptureHelper(this, handler, recyclerView, "", msg.arg1);
                break;

            case 8192:
                int mode = msg.arg1;
                String sharingTitle = getString(R.string.sharing_dlg_title);
                String sharingContent = getString(R.string.sharing_dlg_content);
                // Only a String payload is shared; the mode in arg1 picks the share route and
                // title index, and refreshList runs either way so the list always leaves the image
                // layout.
                if (msg.obj instanceof String) {
                    switch (mode) {
                        case 8197:
                            ShareDialogs.shareImage(activity, (String) msg.obj, sharingTitle, sharingContent, ConfigManager.getInstance().getShareTitle(activity, 2));
                            break;

                        // Modes 8194, 8196 and 8195 all go to the same ShareDialogs method, with
                        // different decoded target strings and title indexes 3, 5 and 4.
                        case 8194:
                            ShareDialogs.shareToFacebook(activity, TextDecoder.decode("EG8ZLhRhCmUMbwhrSGsOdAZuYQ==", "testflag"), (String) msg.obj, sharingTitle, sharingContent, ConfigManager.getInstance().getShareTitle(activity, 3));
                            break;
                        case 8196:
                            ShareDialogs.shareToFacebook(activity, TextDecoder.decode("EG8ZLgZ3AHQaZRUuB24LcghpZA==", "testflag"), (String) msg.obj, sharingTitle, sharingContent, ConfigManager.getInstance().getShareTitle(activity, 5));
                            break;
                        case 8195:
                            ShareDialogs.shareToFacebook(activity, TextDecoder.decode("EG8ZLhtuGnQPZxVhCy4ObgNyXmlk", "testflag"), (String) msg.obj, sharingTitle, sharingContent, ConfigManager.getInstance().getShareTitle(activity, 4));
                            break;
                    }
                }
                refreshList();
                break;

            default:
                int code = msg.what;
                ScreenCaptureHelper helper;
                switch (code) {
                    case 1280:
                        // Builds a standalone share layout for the current level instead of using
                        // the list, and tags it with share mode 8194.
                        helper = new ScreenCaptureHelper(this, handler, GetAchievementActivity.createShareView(activity, R.layout.share_achievement_fb, stepData, stepData.getCurrentLevel()), "", 8194);
                        break;
                    case 1281:
                        helper = new ScreenCaptureHelper(this, handler, GetAchievementActivity.createShareView(activity, R.layout.share_achievement_ins, stepData, stepData.getCurrentLevel()), "", 8195);
                        break;
                    case 1282:
                        // These two codes share the list itself, so they go through showShareCard
                        // and the delayed 256 message rather than creating a helper here.
                        mode = 8196;
                        showShareCard(mode);
                        return;
                    case 1283:
                        mode = 8197;
                        showShareCard(mode);
                        return;
                    default:
                        return;
                }
                // Keeping the helper lets onRequestPermissionsResult route its permission result to it.
                this.shareTask = helper;
                break;
        }
    }

    /**
     * With isImage false builds the normal list; with isImage true builds the share card: an extra
     * header row, a top row without subtitle or progress, goal rows only up to the current level,
     * and a footer row. It returns before clearing when there is no activity or track, leaving the
     * old rows.
     */
    private void buildItems(@NonNull List<StatusData> items, boolean isImage) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        if (stepData == null) {
            return;
        }

        items.clear();

        // header
        if (isImage) {
            StatusData item = new StatusData();
            item.setSteps(8);
            items.add(item);
        }

        //top
        final SharedPreferences preferences = StepUtils.getMainPrefs(context);
        final int currentLevel = stepData.getCurrentLevel();
        {
            StatusData item = new StatusData();
            item.setSteps(6);
            // The image layout keeps -1 here rather than a real progress value.
            float progress = -1;
            if (!isImage) {
                if (stepData.showsSubtitle()) {
                    item.setSubtitle(context.getString(ConfigManager.getInstance().isFirstRun(context, "") ? R.string.initial_calorie : R.string.initial_calorie_eu));
                }
                progress = stepData.getProgressAt(currentLevel);
            }
            item.setRatio(progress);

            item.setSummary(isImage ? stepData.getLabelText(context, currentLevel) : stepData.getDescription(context, currentLevel));
            item.setTopMargin(stepData.getIconId(currentLevel, true));

            items.add(item);
        }

        // check the historical value
        final SimpleDateFormat df = DateUtils.getDateFormat(context);
        String today = df.format(new Date());
        // before is read ahead of the update below, so this pass can still mark newly reached
        // levels; only the normal list writes the new level, so building a share card leaves it
        // unchanged.
        int before = stepData.getStoredLevel(TextDecoder.decode("LHMbdQBjDF8daA5uZQ==", "testflag"));
        if (!isImage && before < currentLevel) {
            SharedPreferences.Editor edit = preferences.edit();
            //  update
            if (stepData.setLevelIfLower(TextDecoder.decode("LHMbdQBjDF8daA5uZQ==", "testflag"), currentLevel, edit)) {
                edit.apply();
            }
        }

        //item list
        int[] targetList = GoalTables.calorieGoals;
        for (int i = 0; i < targetList.length; i++) {
            // In image mode rows stop after the track's current level when it is known: with
            // currentLevel 2, rows 0, 1 and 2 are added and the loop breaks at 3.
            if (isImage && stepData.currentLevel >= 0 && i > stepData.currentLevel) {
                break;
            }
            StatusData item = new StatusData();

            item.mode = 0;
            item.target = i;
            item.setSteps(7);

            boolean isCompleted = currentLevel >= i;
            item.setEnabled(isCompleted);

            if (!isImage) {
                // Marks levels reached since the stored value: with before 2 and current level 4,
                // rows 3 and 4 are selected while rows 0 to 4 are all enabled.
                boolean isLatest = isCompleted && before < i;
                item.setSelected(isLatest);
            }

            long[] cacheTimes = GoalTables.cacheTimes;
            // The row shows the stored completion date when one is recorded, otherwise today's
            // date; with no cache entry for this index the title stays unset.
            if (cacheTimes != null && i < cacheTimes.length) {
                long completeTime = cacheTimes[i];
                if (completeTime > 0) {
                    long time = completeTime;
                    item.setTitle(df.format(DateUtils.parseDate(time).getTime()));
                } else {
                    item.setTitle(today);
                }
            }

            // Level 0 is the starting row, with fixed texts and the visible flag off; other levels
            // show their percent and thousands-formatted calorie target.
            if (i != 0) {
                item.setSummary(UnlockText.percentText(context, GoalTables.progress[i]));
                item.setSubtitle(UnlockText.formatThousands(targetList, i));
                item.setVisible(true);
            } else {
                item.setSummary(context.getString(R.string.start_now));
                item.setSubtitle(context.getString(R.string.achievement_beginner));
                item.setVisible(false);
            }

            item.setTopMargin(GoalTables.titleIds[i]);
            items.add(item);
        }

        //bottom
        if (isImage) {
            StatusData item = new StatusData();
            item.setSteps(9);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ac_emoji_fire);
            item.setSummary(SpanText.formatWithDrawables(context, context.getString(R.string.no_give_up), new Drawable[]{drawable}, 13));
            items.add(item);
        }
    }

    /**
     * Last accepted tap time per row type, in elapsedRealtime milliseconds, used to drop taps
     * within 800 ms of the previous one for the same type.
     */
    private final SparseArray<Long> lastClickTimes = new SparseArray<>();

    @Override
    public void onItemClick(@NonNull RecyclerView.ViewHolder item, int position, @Nullable Object data) {
        if (position < 0) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        StatusData stepItem = items.get(position);
        int action = stepItem.getSteps();
        long uptime = SystemClock.elapsedRealtime();
        long lastTime = 0;
        int key = action;
        if (lastClickTimes.indexOfKey(key) >= 0) {
            try {
                Long l = lastClickTimes.get(key);
                if (l != null) {
                    lastTime = l;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: an accepted tap at 10,000 ms blocks every row of the same type until 10,800 ms,
        // so quickly tapping two different goal rows opens only the first.
        if (uptime - lastTime < 800) {
            return;
        }
        lastClickTimes.put(key, uptime);

        switch (action) {
            // Only completed goal rows (type 7) open the detail activity, with group 0 and the
            // goal index set in buildItems.
            case 7:
                if (stepItem.getEnabled()) {
                    int group = stepItem.mode;
                    int child = stepItem.target;
                    GetAchievementActivity.startWithExtras(activity, group, child, 1);
                }

                break;
        }
    }

    @Override
    public void onReceive(@NonNull Context context, @Nullable String intentAction, @Nullable Intent intent) {
        // A matching broadcast rebuilds the normal list and, while the fragment is attached, tries
        // to show the achievement activity.
        if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag").equals(intentAction)) {
            if (adapter == null || items == null) {
                return;
            }

            buildItems(items, false);
            adapter.notifyDataSetChanged();

            if (isAdded()) {
                GetAchievementActivity.startIfValid(context, 0);
            }
        }
    }

    private void showShareCard(int code) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (adapter == null || recyclerView == null) {
            return;
        }

        // Set first so the share menu stays blocked until refreshList clears it.
        loading = true;
        buildItems(items, true);
        adapter.notifyDataSetChanged();

        // The captured list gets the theme window background, which refreshList later removes.
        int windowBg = ThemeUtils.Companion.resolveThemeAttr(context, android.R.attr.windowBackground);
        recyclerView.setBackgroundResource(windowBg);

        // The 100 ms delay gives the adapter time to bind the image rows before case 256 measures
        // and lays out the list; the share mode rides in arg1.
        Message m = Message.obtain(handler, 256, code, 0);
        handler.sendMessageDelayed(m, 100);
    }
}
