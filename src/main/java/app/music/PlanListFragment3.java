/*
 * Builds and runs a plan settings list. onCreate registers a local broadcast receiver, and
 * onCreateView loads option labels and hands the items list to a SummaryAdapter. buildItems
 * refills that list from stored preferences whenever the screen resumes or a refresh broadcast
 * arrives. Taps come back through onItemAction, which maps each row's item id to a PlanItemType
 * and then opens another activity, shows a dialog or flips a stored flag in place. A RESULT_OK on
 * request 100 from the level screen, like one of the broadcasts, sends the home event.
 */
package app.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OnItemActionListener;
import app.adapter.SummaryAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.lifecycle.TextDecoder;
import app.logging.Logger;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.premium.PremiumChecker;
import app.timing.PlanItemType;
import app.timing.ViewConfig;
import app.util.EventLogger;
import app.util.StepUtils;
import app.web.NotificationHelper;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ReminderActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.PlanPrepareActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TTSConfigActivity;

import java.util.ArrayList;
import java.util.List;

public class PlanListFragment3 extends BaseStretchFragment implements OnItemActionListener, WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2 {

    /**
     * Created in onCreate; handleMessage acts on its messages only while attached and not stopped.
     */
    WeakHandler<PlanListFragment3> handler;
    ReceiverHolder<PlanListFragment3> receiver;
    RecyclerView recyclerView;
    SummaryAdapter adapter;
    List<ViewConfig> items = new ArrayList<>();
    /**
     * Set true at the start of onDestroy so handleMessage drops anything delivered during
     * teardown.
     */
    private boolean isStopped = false;

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(2131886710);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        isStopped = false;
        Context context = getContext();
        receiver = new ReceiverHolder<>(this);
        IntentFilter intentFilter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag"));
        //刷新页面
        intentFilter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag"));
        intentFilter.addAction(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABQOEErXyBFVA==", "testflag"));
        // Without a Context nothing is registered; onDestroy checks for a Context and a receiver
        // again before unregistering.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View itemView = inflater.inflate(R.layout.frag_plan_list, container, false);
        sendEvent259(ThemeUtils.Companion.resolveThemeAttr(context, me.zhanghai.android.materialprogressbar.R.attr.colorPrimary));
        bindViews(itemView);
        // Must run before setupList, because buildItems reads repeatNames and levelNames for the
        // reminder and level rows.
        loadOptions(context);
        setupList();
        return itemView;
    }

    @Override
    public void onDestroy() {
        // Flagged before super.onDestroy so the handler guard already holds while the fragment is
        // being torn down.
        isStopped = true;
        super.onDestroy();
        Context context = getContext();
        if (context != null && receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
    }


    /**
     * Filled by loadOptions from resources; repeatNames goes to StepUtils.getWeekDaysText and
     * levelNames holds three labels, the label for level n being levelNames[n - 1].
     */
    String[] repeatNames;
    String[] levelNames;

    private void loadOptions(Context context) {
        repeatNames=context.getResources().getStringArray(2130903040);
        levelNames=new String[]{
                context.getString(2131886173),
                context.getString(2131886420),
                context.getString(2131886152)};

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows each time the screen comes back, so changes made in launched
        // activities show; adapter is set in onCreateView, which runs before onResume.
        refreshItems();
    }

    /**
     * 初始化列表
     */
    private void setupList() {
        Context context = getContext();
        //初始化数据
        buildItems(items);
        //显示adapter
        adapter = new SummaryAdapter(context, items);
        adapter.setLayoutStyle(context, 2);
        //设置adapter响应
        adapter.setOnItemActionListener(this);
        //设置adapter
        recyclerView.setAdapter(adapter);
        //设置列表
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * 创建列表项
     */
    private void buildItems(List<ViewConfig> items) {
        Context context = getContext();
        // Without a Context the list is left as it was instead of being cleared.
        if (context == null) {
            return;
        }
        // Cleared and refilled in place, so the list object given to SummaryAdapter stays the same
        // and refreshItems only has to notify it.
        items.clear();
        // One theme-resolved color is set as the badge of every content row; the type 8 and type
        // 19 spacer rows get none.
        int itemBg = ContextCompat.getColor(context,
                ThemeUtils.Companion.resolveThemeAttr(context, R.attr.colorItemBg));

        ViewConfig group1 = new ViewConfig();
        group1.setType(6);
        group1.setTitle(getString(2131886654));
        group1.setItemId(PlanItemType.Z0.ordinal());
        group1.setIconRes(R.drawable.ic_reminder_plan_set);
        group1.setDescription(StepUtils.getWeekDaysText(context, TextDecoder.decode("GGUNXwBlBGkAZAJyOXcAcgxvRHRtZD55", "testflag"), repeatNames));
        boolean isOpen = StepUtils.getBooleanSafe(context, TextDecoder.decode("GGUNXwBlBGkAZAJyOXcAcgxvRHRtcyhpAGNo", "testflag"), false);

        // A time is shown only when the stored switch is on and Logger.isEnabled passes; otherwise
        // the fixed off text is shown even if a time is stored.
        boolean reminderEnabled = isOpen && hasAccess();
        if (!reminderEnabled) {
            group1.setValueText(getString(2131886566));
        } else {
            // Falls back to 1830 when nothing is stored; the long is narrowed to int before
            // formatting.
            int reminderTime = (int) StepUtils.getLongSafe(context, TextDecoder.decode("GGUNXwBlBGkAZAJyOXcAcgxvRHRtdDZtZQ==", "testflag"), 1830L);
            group1.setValueText(StepUtils.formatTimeOfDay(context, reminderTime));

        }
        group1.setBadge(itemBg);
        items.add(group1);
        ViewConfig divider = new ViewConfig();
        // Type 8 rows carry only a height (6 here, 13 further down); the type 19 rows are added
        // with no other fields set.
        divider.setType(8);
        divider.setHeight(6);
        items.add(divider);
        ViewConfig tts = new ViewConfig();
        tts.setType(0);
        tts.setItemId(PlanItemType.a1.ordinal());
        tts.setIconRes(R.drawable.ic_plan_setting_audio);
        tts.setTitle(getString(2131886855));
        tts.setBadge(itemBg);
        items.add(tts);
        ViewConfig squatDetectionTitle = new ViewConfig();
        squatDetectionTitle.setType(19);
        items.add(squatDetectionTitle);


        ViewConfig squatDetection = new ViewConfig();
        squatDetection.setType(2);
        squatDetection.setTitle(getString(2131886432));
        // Called with null here and its result used as the checked state; onItemAction calls it
        // with a Boolean when the switch is toggled.
        squatDetection.setChecked(NotificationHelper.accessOrSetFlag2(context, null));
        squatDetection.setItemId(PlanItemType.X0.ordinal());
        squatDetection.setIconRes(R.drawable.ic_plan_setting_keep_training);
        squatDetection.setBadge(itemBg);
        items.add(squatDetection);
        ViewConfig divider2 = new ViewConfig();
        divider2.setType(8);
        divider2.setHeight(13);
        items.add(divider2);
        ViewConfig level = new ViewConfig();
        level.setType(6);
        level.setTitle(getString(2131886349));

        level.setItemId(PlanItemType.b1.ordinal());
        level.setIconRes(R.drawable.ic_plan_setting_level);
        int preset = NotificationHelper.decodeStoredValue(
                StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXwJsCG4xZwhhbA==", "testflag"), null, 0),
                1,
                true); // preset level


        // Level 3 gives index 2, the third label; a level of 0 or 4 gives -1 or 3, both outside
        // the three labels, so the first label is shown instead.
        int presetIndex = preset - 1;
        if (presetIndex < 0 || presetIndex >= levelNames.length) {
            presetIndex = 0;
        }
        level.setValueText(levelNames[presetIndex]);
        level.setBadge(itemBg);
        items.add(level);
        ViewConfig spc4 = new ViewConfig();
        spc4.setType(19);
        items.add(spc4);

        ViewConfig reminder = new ViewConfig();
        reminder.setType(0);
        reminder.setIconRes(R.drawable.ic_tts_option);
        reminder.setTitle(getString(2131886892));
        reminder.setBadge(itemBg);
        reminder.setItemId(PlanItemType.B0.ordinal());
        items.add(reminder);


        ViewConfig spc5 = new ViewConfig();
        spc5.setType(19);
        items.add(spc5);

        ViewConfig reset = new ViewConfig();
        reset.setType(0);
        reset.setTitle(context.getString(2131886664));
        reset.setItemId(PlanItemType.Y0.ordinal());
        reset.setIconRes(R.drawable.ic_plan_setting_reset);
        reset.setBadge(itemBg);

        items.add(reset);

    }


    @Override
    public void handleMessage(Message message) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Drops messages arriving after onDestroy, even while an activity is still attached.
        if (isStopped) {
            return;
        }
        switch (message.what) {
            default:
                break;
        }
    }

    /**
     * 点击列表动作
     */
    @Override
    public void onItemAction(RecyclerView.Adapter sourceAdapter, int position, Object payload) {
        // Negative positions are ignored so items.get is only called with position 0 or above.
        if (position < 0) {
            return;
        }
        ViewConfig config = items.get(position);
        int itemType = config.getItemId();
        // The item id holds the PlanItemType ordinal given to the row in buildItems, so this
        // recovers that row's constant.
        PlanItemType type = PlanItemType.fromOrdinal(itemType);
        FragmentActivity context = getActivity();
        // Every tap except on an E row is logged with this screen's subtitle and the constant's
        // name.
        if (type != PlanItemType.E) {
            EventLogger.logEventWithTimestamp(getActivity(), TextDecoder.decode("lILN5fW7", "testflag"),
                    getSubtitle(), type.name(), null);
        }
        boolean value = false;
        switch (type) {
            case Z0:
                ReminderActivity.launch(context, 2);
                break;
            case a1:
                ContainerActivity.launch(context, 14, null);
                break;
            case b1:
                // Non-premium users get a ShowOnceTracker mark for AdSlot.PLAN_LEVEL before the
                // level screen opens: IN_WINDOW while ContainerActivity reports its ad window
                // open, DEFAULT otherwise.
                if (!PremiumChecker.getInstance(context).isPremium()) {
                    ShowOnceTracker.markOnce(context, ContainerActivity.isAdWindowOpen(context) ? AdPlacement.IN_WINDOW : AdPlacement.DEFAULT, AdSlot.PLAN_LEVEL);
                }
                // Started for request code 100 with the same stored level that buildItems reads;
                // onActivityResult treats RESULT_OK on 100 as a signal to go home.
                PlanPrepareActivity.startForResult(context, this, 0, StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXwJsCG4xZwhhbA==", "testflag"), null, 0), 100);
                break;
            case X0:
                // The stored flag and the row become the inverse of the Boolean payload, and any
                // other payload leaves both untouched. Example: payload true stores false,
                // unchecks the row and logs the label chosen for true.
                if (!(payload instanceof Boolean)) {
                    return;
                }
                value = (Boolean) payload;
                NotificationHelper.accessOrSetFlag2(context, !value);
                config.setChecked(!value);
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("m67K58-ugb3G6Ni5gbvI59yt", "testflag"), TextDecoder.decode(value ? "loWz" : "lryA", "testflag"), null);
                // Only this row is redrawn, since no other row changed.
                adapter.notifyItemChanged(position);
                break;
            case w0:
                NotificationHelper.showErrorDialog(context);
                break;
            case Y0:
                NotificationHelper.showConfirmDialog(context);
                break;
            case B0:
                TTSConfigActivity.launch(context,false);
                break;
            case E:
                break;
            default:
                break;
        }
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8ga7Q59qugZXj6fqi", "testflag");
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // The first two actions rebuild the rows and the third returns home; these are the three
        // actions registered in onCreate.
        if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag").equals(action) ||
                TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag").equals(action)) {
            refreshItems();
        } else if (TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABQOEErXyBFVA==", "testflag").equals(action)) {
            sendHomeEvent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Other result codes on request 100 leave the screen as it is; other request codes
                // go to the superclass.
                if (resultCode == Activity.RESULT_OK) {
                    sendHomeEvent();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private boolean hasAccess() {
        return Logger.isEnabled(getContext());
    }

    private void refreshItems() {
        // Needs adapter from setupList, so it can only work once onCreateView has completed.
        buildItems(items);
        adapter.notifyDataSetChanged();
    }
}
