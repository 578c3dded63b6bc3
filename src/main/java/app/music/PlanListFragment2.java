/*
 * Builds a settings list in a RecyclerView from ViewConfig rows and writes each change back
 * through NotificationHelper. onCreate registers a local broadcast receiver for two actions, and
 * onDestroy unregisters it. onCreateView binds the list, fills the label arrays and creates the
 * adapter, in that order. The shared items list is cleared and refilled in place, so the adapter
 * always sees the current rows. User actions arrive at onItemAction with a row position, are
 * mapped back to a PlanItemType, and update storage, the row and sometimes the music stream
 * volume. Either broadcast makes the whole list rebuild.
 */
package app.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OnItemActionListener;
import app.adapter.SummaryAdapter;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.lifecycle.TextDecoder;
import app.timing.PlanItemType;
import app.timing.ViewConfig;
import app.util.DialogHelper;
import app.util.EventLogger;
import nh.SettingsHelper;
import app.web.NotificationHelper;
import app.workout2.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class PlanListFragment2 extends BaseStretchFragment implements OnItemActionListener, WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback {

    RecyclerView            recyclerView;

    String[]                unitLabels;
    private String[]        volumeLabels, levelLabels, modeLabels;
    SummaryAdapter          adapter;
    /**
     * The adapter holds this same instance, and onItemAction indexes it by position, so the row
     * order in buildItems defines what each position means.
     */
    List<ViewConfig>        items = new ArrayList<>();

    WeakHandler<PlanListFragment2> eventListener;

    ReceiverHolder<PlanListFragment2> receiver;
    /**
     * True when NotificationHelper's primary field equals 3. It is passed to the stored-value
     * reads and writes of both dropdown rows.
     */
    boolean                 useImperial;
    /**
     * Set in onDestroy so handleMessage stops acting after destruction.
     */
    private boolean         paused = false;
    AudioManager            audioManager;
    /**
     * Unit type the level labels were last built for. Starting at -1 forces relabelling on the
     * first build.
     */
    private int             themeIndex = -1;

    
    private void bindViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
    }



    /**
     * volumeLabels has 31 entries: index 0 is the shared "any" string and indexes 1..30 read "i "
     * plus the level word, so index 5 becomes "5 " + level. levelLabels has 11 entries. Only index
     * 0 is filled here, and buildItems fills 1..10. Resetting themeIndex makes the next buildItems
     * refill them.
     */
    private void loadStrings(Context context) {
        useImperial = NotificationHelper.getPrimaryField(context, false) == 3;

        unitLabels = context.getResources().getStringArray(2130903040);

        volumeLabels = new String[31];
        String any = context.getString(2131886566);
        volumeLabels[0] = any;
        String level = context.getString(2131886473);
        for(int i = 1; i < volumeLabels.length; i ++) {
            volumeLabels[i] = String.valueOf(i) + " " + level;
        }

        levelLabels = new String[11];
        levelLabels[0] = any;
        themeIndex = -1;
        modeLabels = new String[]{context.getString(2131886921), context.getString(2131886924)};
    }


    /**
     * Does nothing when the fragment has no context, and then leaves the list untouched. Otherwise
     * it clears the list and appends the rows in a fixed order. Each interactive row gets a
     * PlanItemType ordinal as its item id, so onItemAction can map it back with fromId.
     */
    private void buildItems(List<ViewConfig> items) {
        Context context = getContext();
        if (null == context) return;

        items.clear();

        // relabel the level choices whenever the display mode changes
        int mode = SettingsHelper.getUnitType(context);
        // The unit type indexes the two-entry modeLabels, so it must be 0 or 1. Labels are rebuilt
        // only when it changes. For example, with mode 1, entry 3 becomes "3 " + modeLabels[1].
        if (themeIndex != mode) {
            themeIndex = mode;
            for (int i = 1; i < levelLabels.length; i ++) {
                levelLabels[i] = String.valueOf(i) + " " + modeLabels[themeIndex];
            }
        }

        ViewConfig cfgTitle;

        int color;

        ThemeUtils.Companion companion = ThemeUtils.Companion;
        int id = companion.resolveThemeAttr(context, R.attr.colorItemBg);
        // resolveThemeAttr yields a color resource id, which is resolved here to one color used as
        // the badge on most rows.
        color = ContextCompat.getColor(context, id);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(21);
        // The stored goal percent is only a fallback. When an AudioManager exists, the live
        // music-stream level replaces it. Integer division rounds down: current 7 of max 15 gives
        // 700 / 15 = 46.
        int volume = NotificationHelper.getGoalPercent(context);
        // prefer the current music stream volume, as a percentage
        if (null != audioManager) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = current * 100 / max;
        }
        cfgTitle.setProgress(volume);
        cfgTitle.setItemId(PlanItemType.v0.ordinal());
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(33);
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(2);
        cfgTitle.setItemId(PlanItemType.d1.ordinal());
        cfgTitle.setTitle(context.getString(2131886847));

        // Reads element 2 of the type-2 flag array, the same element the d1 handler writes back.
        cfgTitle.setChecked(NotificationHelper.getTypeFlags(context, 2)[2]);
        cfgTitle.setHeight(59);
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(8);
        cfgTitle.setHeight(10);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(5);
        cfgTitle.setTitle(context.getString(2131886080));
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        int selected = NotificationHelper.getStoredInt(context, useImperial);
        cfgTitle = new ViewConfig();
        cfgTitle.setType(10);
        cfgTitle.setTitle(getString(2131886292));
        // Dropdown rows carry their option labels and the stored index. The J0 and K0 handlers
        // open a menu over these options.
        cfgTitle.setOptions(volumeLabels);
        cfgTitle.setSelectedIndex(selected);
        cfgTitle.setItemId(PlanItemType.J0.ordinal());
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        selected = NotificationHelper.getReminderValue(context, useImperial);
        cfgTitle = new ViewConfig();
        cfgTitle.setType(10);
        cfgTitle.setTitle(getString(2131886275));
        cfgTitle.setOptions(levelLabels);
        cfgTitle.setSelectedIndex(selected);
        cfgTitle.setItemId(PlanItemType.K0.ordinal());
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(8);
        cfgTitle.setHeight(10);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(5);
        cfgTitle.setTitle(context.getString(2131886167));
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(2);
        cfgTitle.setItemId(PlanItemType.z0.ordinal());
        cfgTitle.setTitle(context.getString(2131886292));
        cfgTitle.setChecked(NotificationHelper.getPlanFlag(context, 2));
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(2);
        cfgTitle.setItemId(PlanItemType.x0.ordinal());
        cfgTitle.setTitle(context.getString(2131886275));
        cfgTitle.setChecked(NotificationHelper.getPlanFlag(context, 0));
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(2);
        cfgTitle.setItemId(PlanItemType.y0.ordinal());
        cfgTitle.setTitle(context.getString(2131886838));
        cfgTitle.setChecked(NotificationHelper.getPlanFlag(context, 1));
        cfgTitle.setBadge(color);
        items.add(cfgTitle);

        cfgTitle = new ViewConfig();
        cfgTitle.setType(2);
        cfgTitle.setItemId(PlanItemType.A0.ordinal());
        cfgTitle.setTitle(context.getString(2131886582));
        cfgTitle.setChecked(NotificationHelper.getPlanFlag(context, 3));
        cfgTitle.setBadge(color);
        items.add(cfgTitle);
    }



    /**
     * Needs recyclerView from bindViews and the label arrays from loadStrings, because buildItems
     * reads them. The adapter gets the same items list and this fragment as its action listener.
     */
    private void setupList() {
        Context context = getContext();

        buildItems(items);

        adapter = new SummaryAdapter(context, items);
        adapter.setLayoutStyle(context, 1);
        adapter.setOnItemActionListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }



    /**
     * Rebuilds the rows in place and redraws the whole list. It depends on setupList having
     * created the adapter.
     */
    private void refreshItems() {
        buildItems(items);
        adapter.notifyDataSetChanged();
    }



    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(2131886855);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the handler and the receiver holder take this fragment as their callback target.
        eventListener = new WeakHandler<>(this);
        paused = false;

        Context context = getContext();
        this.receiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==","testflag"));
        filter.addAction(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=","testflag"));
        // Without a context the receiver is never registered. onDestroy applies the same guard
        // before unregistering.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        int layoutId = R.layout.frag_plan_list;
        View root = inflater.inflate(layoutId, container, false);

        // Passes the resolved id of the theme's colorPrimary attribute to the base class.
        sendEvent259(ThemeUtils.Companion.resolveThemeAttr(context, me.zhanghai.android.materialprogressbar.R.attr.colorPrimary));

        // The service is cast to AudioManager. buildItems and the v0 handler check it for null
        // before use.
        audioManager = (AudioManager) context.getSystemService(app.lifecycle.TextDecoder.decode("EnUQaW8=","testflag"));

        bindViews(root);
        loadStrings(context);
        setupList();

        return root;
    }


    @Override
    public void onDestroy() {
        // Set before super.onDestroy so pending handler messages are dropped from this point on.
        paused = true;
        super.onDestroy();

        Context context = getContext();
        if (null != context && null != receiver) LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }



    @Override
    public void handleMessage(Message msg) {
        Activity activity = getActivity();
        if (null == activity)   return;
        if (paused)             return;

        int code = msg.what;
    }



    @Override
    public void onItemAction(RecyclerView.Adapter holder, int position, Object value) {
        // Negative positions, such as RecyclerView's no-position value of -1, are ignored.
        if (position < 0)       return;

        ViewConfig cfg = items.get(position);
        PlanItemType type = PlanItemType.fromId(cfg.getItemId());

        Activity activity = getActivity();
        // Logs every action except type E, with the subtitle and the type name.
        if (PlanItemType.E != type) EventLogger.logEventWithTimestamp(getActivity(), TextDecoder.decode("lILN5fW7","testflag"), getSubtitle(), type.name(), null);

        boolean flag;
        switch(type) {
            // The value is an Integer percent, and nothing happens when it equals the row's
            // progress. The stream volume is max * percent / 100 with flags 0: max 15 at 46% gives
            // 690 / 100 = 6. A failing setStreamVolume is logged without rethrowing, and the
            // percent is still stored. It returns without a redraw.
            case v0:
                int percent = (Integer) value;
                if (percent != cfg.getProgress()) {
                    cfg.setProgress(percent);
                    if (null != audioManager) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        try {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * percent / 100, 0);
                        } catch (Exception e) {
                            EventLogger.logException(activity, TextDecoder.decode("IGUAdBtuDlYBbBJtZQ==","testflag"), e, false);
                        }
                    }
                    NotificationHelper.setPercentGoal(activity, percent);
                }
                return;
            case x0:
                // The adapter's Boolean is stored negated, and the row gets the same negated
                // value, so storage and UI agree. The logged label depends on the original value.
                // Cases y0, z0 and A0 repeat this with flag slots 1, 2 and 3.
                flag = (Boolean) value;
                NotificationHelper.setPlanFlag(activity, 0, !flag);
                cfg.setChecked(!flag);

                EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lJTc5vq3jrvx6Mmh","testflag"), TextDecoder.decode("lZLZ5vilgbfz58G7","testflag"),
                        flag ? TextDecoder.decode("loWz","testflag") : TextDecoder.decode("lryA","testflag"), null);
                break;
            case y0:
                flag = (Boolean) value;
                NotificationHelper.setPlanFlag(activity, 1, !flag);
                cfg.setChecked(!flag);

                EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lJTc5vq3jrvx6Mmh","testflag"), TextDecoder.decode("lZLZ5viljI3P6NCvj4eM","testflag"),
                        flag ? TextDecoder.decode("loWz","testflag") : TextDecoder.decode("lryA","testflag"), null);
                break;
            case z0:
                flag = (Boolean) value;
                NotificationHelper.setPlanFlag(activity, 2, !flag);
                cfg.setChecked(!flag);

                EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lJTc5vq3jrvx6Mmh","testflag"), TextDecoder.decode("lZLZ5vilj5fY6fK_","testflag"),
                        flag ? TextDecoder.decode("loWz","testflag") : TextDecoder.decode("lryA","testflag"), null);
                break;
            case A0:
                flag = (Boolean) value;
                NotificationHelper.setPlanFlag(activity, 3, !flag);
                cfg.setChecked(!flag);

                EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lJTc5vq3jrvx6Mmh","testflag"), TextDecoder.decode("lZLZ5vilgIXj6eef","testflag"),
                        flag ? TextDecoder.decode("loWz","testflag") : TextDecoder.decode("lryA","testflag"), null);
                break;
            case d1:
                flag = (Boolean) value;
                // Reads the whole type-2 flag array and changes only element 2 before saving it,
                // so the other elements keep their stored values.
                boolean[] flags = NotificationHelper.getTypeFlags(activity, 2);
                flags[2] = !flag;
                NotificationHelper.loadOrSaveFlags(activity, flags, 2);
                cfg.setChecked(!flag);

                EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lJTc5vq3jrvx6Mmh","testflag"), TextDecoder.decode("m67K58-uj5X359yDjq7C6Mid","testflag"),
                        flag ? TextDecoder.decode("loWz","testflag") : TextDecoder.decode("lryA","testflag"), null);
                break;
            case J0:
                // The value here is the tapped anchor View. The choice arrives later in the
                // callback, which ignores re-picking the current index. Otherwise it stores and
                // logs the new index, then redraws only this row.
                DialogHelper.showDropDownMenu(activity, (View) value, cfg.getOptions(), cfg.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int value) {
                        if (value != cfg.getSelectedIndex()) {
                            NotificationHelper.setReminderPeriod(activity, value, useImperial);
                            EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lJTc5vq3jrvx6Mmh","testflag"),
                                    TextDecoder.decode("m67K58-uj5fY6fC0j5fb6f2U","testflag"), String.valueOf(value), null);
                            cfg.setSelectedIndex(value);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
                return;
            case K0:
                // Same flow as J0, but it stores through setStoredInterval.
                DialogHelper.showDropDownMenu(activity, (View) value, cfg.getOptions(), cfg.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int value) {
                        if (value != cfg.getSelectedIndex()) {
                            NotificationHelper.setStoredInterval(activity, value, useImperial);
                            EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lJTc5vq3jrvx6Mmh","testflag"),
                                    TextDecoder.decode("m67K58-ugbfz58G7j5fb6f2U","testflag"), String.valueOf(value), null);
                            cfg.setSelectedIndex(value);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
                return;
            default:
                return;
        }
        // Only the toggle cases reach this point, and it redraws the single changed row.
        adapter.notifyItemChanged(position);
    }

    

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("I2wVbpej2enxs4-u2OfSroCVvemvog==","testflag");
    }


    /**
     * The two compared strings are the same actions added to the filter in onCreate. Either one
     * rebuilds the entire list, and any other key is ignored.
     */
    @Override
    public void onReceive(Context context, String key, Intent intent) {
        if (app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==","testflag").equals(key) ||
                app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=","testflag").equals(key)) {
            refreshItems();
        }
    }



}
