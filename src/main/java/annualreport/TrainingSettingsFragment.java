/*
 * Workout settings page that shows setting rows and saves each change as soon as it is made.
 * buildItems fills the shared items list with ViewConfig rows read from stored preferences, and
 * setupRecyclerView passes that same list to SummaryAdapter and SpacingItemDecoration. Taps return
 * through onItemAction, which picks a branch by the row's PlanItemType, writes the new value
 * through WorkoutUtils or StepUtils and refreshes the rows it touched. A local music-update
 * broadcast, registered in onCreate and unregistered in onDestroy, rebuilds the whole list, and so
 * does a denied permission request.
 */
package annualreport;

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
import app.decoration.SpacingItemDecoration;
import app.music.BaseStretchFragment;
import app.timing.PlanItemType;
import app.timing.ViewConfig;
import app.util.DialogHelper;
import app.util.EventLogger;
import app.util.StepUtils;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutUtils;

import java.util.ArrayList;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TTSConfigActivity;

//Fragment 锻炼设置界面
public class TrainingSettingsFragment extends BaseStretchFragment implements OnItemActionListener,
        WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2 {

    /**
     * One list instance for the life of the page: the adapter and the decoration both hold it, so
     * buildItems clears and refills it in place and never replaces it.
     */
    List<ViewConfig> items = new ArrayList<>(); //数据集合
    RecyclerView recyclerView;
    SummaryAdapter adapter;     //列表适配器
    ReceiverHolder<TrainingSettingsFragment> broadcastReceiver;
    WeakHandler<TrainingSettingsFragment> messageHandler;                 //消息派发器
    AudioManager audioManager;
    /**
     * fromWorkout comes from the fragment arguments and treadmillTracker from tracker type 2;
     * either one hides the workout place row.
     */
    boolean fromWorkout, treadmillTracker;
    private String[] intervalOptions; //语音播报时间间隔选项
    private String[] distanceOptions; //语音播报距离间隔选项
    private String[] unitNames;  //距离单位名称
    private String[] voiceOptions; //单位选项
    private boolean specialTracker; //轨迹类型是否为3
    /**
     * Unit type the distance labels were last built for; -1 makes buildItems fill them on its next
     * run.
     */
    private int selectedUnitIndex = -1;
    /**
     * Set in onDestroy; from then on handleMessage ignores messages.
     */
    private boolean paused = false; //界面是否已销毁

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(2131886710);
    }

    private void bindViews(View frag) {
        recyclerView = (RecyclerView) frag.findViewById(R.id.rv_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new WeakHandler<>(this);
        paused = false;
        Context context = getContext();
        EventLogger.logEventWithValues(context, "锻炼-设置页", "training_set_show", "");
        fromWorkout = getArgBoolean("key_from_workout", false);
        // Read only here, so a later change of the tracker type reaches this page only when the
        // page is created again.
        treadmillTracker = StepUtils.accessIntPref(context, "key_tracker_type", null, 0) == 2;
        broadcastReceiver = new ReceiverHolder<>(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        // This registration pairs with unregisterReceiver in onDestroy; onReceive rebuilds the
        // rows when the music broadcast arrives.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.frag_plan_list, container, false);
        sendEvent259(ThemeUtils.Companion.resolveThemeAttr(getContext(), me.zhanghai.android.materialprogressbar.R.attr.colorPrimary));
        // bindViews must run first, because setupRecyclerView uses recyclerView.
        bindViews(frag);
        setupRecyclerView();
        return frag;
    }

    private void setupRecyclerView() {
        Context context = getContext();
        int trackerType = StepUtils.accessIntPref(context, "key_tracker_type", null, 0);
        // Tracker type 3 makes the voice interval getters and setters use their specialTracker
        // variant.
        specialTracker = trackerType == 3;
        // 时间间隔选项
        intervalOptions = new String[31];
        String option_off = context.getString(2131886566);
        intervalOptions[0] = option_off;
        String option_second = context.getString(2131886473);
        // Index i is a number of seconds, so index 15 reads "15 " plus the seconds label and index
        // 0 is the off label; the time interval row stores and selects by this index.
        for (int i = 1; i < intervalOptions.length; i++) {
            intervalOptions[i] = String.valueOf(i) + " " + option_second;
        }
        // 距离间隔选项, 单位名称在 buildItems 中补全
        distanceOptions = new String[11];
        // Only index 0 is set here; entries 1 to 10 need the unit name, which buildItems adds.
        distanceOptions[0] = option_off;
        // Reset so that the first buildItems always fills the distance labels.
        selectedUnitIndex = -1;
        // buildItems indexes this array by StepUtils.getUnitType, so the unit type is expected to
        // be 0 or 1.
        unitNames = new String[]{context.getString(2131886921), context.getString(2131886924)};
        voiceOptions = StepUtils.getUnitOptions(context);
        buildItems(items);
        adapter = new SummaryAdapter(context, items);
        adapter.setLayoutStyle(context, 1);
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);
        // With no item animator, notifyItemChanged redraws rows in place without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacingItemDecoration(context, items, 0.0F, 8.0F, 16.0F));
    }

    // 构建列表数据
    private void buildItems(List<ViewConfig> list) {
        Context context = getContext();
        // Without a context nothing is built, and the list keeps its old rows.
        if (context == null) return;
        list.clear();
        int unitType = StepUtils.getUnitType(context);
        // Labels are rebuilt only when the unit has changed since the last build; switching to
        // unit type 1, for example, turns entry 3 into "3 " plus unitNames[1].
        if (selectedUnitIndex != unitType) {
            selectedUnitIndex = unitType;
            for (int i = 1; i < distanceOptions.length; ++i) {
                distanceOptions[i] = String.valueOf(i) + " " + unitNames[selectedUnitIndex];
            }
        }

        int color = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.colorItemBg));
        // rowIndex is a group number, not a list position, because it rises only between groups.
        // With the place row shown, the twelve rows get 0, 1, 2, 2, 2, 3, 3, 3, 3, 3, 4, 5.
        // Without it the place row is gone and every other value is one lower.
        int rowIndex = 0;
        // 运动地点: 非锻炼入口且非跑步机追踪时显示
        if (!fromWorkout && !treadmillTracker) {
            ViewConfig viewConfig = new ViewConfig(); //创建一个ViewConfig
            viewConfig.setType(20);  //运动地点: 选择室内外
            // The checked id mirrors the stored treadmill flag; onItemAction checks against these
            // same two radio ids.
            viewConfig.setCheckedId(WorkoutUtils.isTreadmill(context) ? R.id.rb_training_treadmill : R.id.rb_training_outdoor); // 设置 选定的option
            viewConfig.setItemId(PlanItemType.WORKOUT_PLACE.ordinal()); //设置运动地点
            viewConfig.setBadge(color);
            viewConfig.setIndex(rowIndex); //设置行号
            list.add(viewConfig);
            rowIndex++;
        }
        // 语音引擎
        ViewConfig viewConfig1 = new ViewConfig();
        viewConfig1.setType(6);
        viewConfig1.setItemId(PlanItemType.VOICE_ENGINE.ordinal());
        viewConfig1.setTitle(getString(2131886892));
        viewConfig1.setBadge(color);
        viewConfig1.setIndex(rowIndex);
        list.add(viewConfig1);
        rowIndex++;
        // 分组标题
        ViewConfig viewConfig2 = new ViewConfig();
        viewConfig2.setType(5);
        viewConfig2.setTitle(context.getString(2131886080));
        viewConfig2.setBadge(color);
        viewConfig2.setIndex(rowIndex);
        list.add(viewConfig2);
        //语音播报间隔参数
        int voiceTimeInterval = WorkoutUtils.getVoiceTimeInterval(context, specialTracker);
        ViewConfig viewConfig3 = new ViewConfig();
        viewConfig3.setType(10);
        viewConfig3.setTitle(getString(2131886292));   //  语音播报间隔参数   时间间隔
        viewConfig3.setOptions(intervalOptions);
        viewConfig3.setSelectedIndex(voiceTimeInterval);
        viewConfig3.setItemId(PlanItemType.TIME_INTERVAL.ordinal());
        viewConfig3.setBadge(color);
        viewConfig3.setIndex(rowIndex);
        list.add(viewConfig3);
        // The same holds for distance: index 0 is off, and 1 to 10 pick a label in the current
        // unit.
        int voiceDistanceInterval = WorkoutUtils.getVoiceDistanceInterval(context, specialTracker);
        ViewConfig viewConfig4 = new ViewConfig();
        viewConfig4.setType(10);
        viewConfig4.setTitle(getString(2131886275));
        viewConfig4.setOptions(distanceOptions);
        viewConfig4.setSelectedIndex(voiceDistanceInterval);
        viewConfig4.setItemId(PlanItemType.DISTANCE_INTERVAL.ordinal());
        viewConfig4.setBadge(color);
        viewConfig4.setIndex(rowIndex);
        list.add(viewConfig4);
        rowIndex++;
        ViewConfig viewConfig5 = new ViewConfig();
        viewConfig5.setType(5);
        viewConfig5.setTitle(context.getString(2131886167));
        viewConfig5.setBadge(color);
        viewConfig5.setIndex(rowIndex);
        list.add(viewConfig5);
        //  播报时长
        ViewConfig viewConfig6 = new ViewConfig();
        viewConfig6.setType(2);
        viewConfig6.setItemId(PlanItemType.ANNOUNCE_DURATION.ordinal());
        viewConfig6.setTitle(context.getString(2131886292));
        // Feedback slot numbers are 2 for duration, 0 for distance, 1 for calories and 3 for pace,
        // the same numbers onItemAction passes to setAudioFeedback.
        viewConfig6.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 2));
        viewConfig6.setBadge(color);
        viewConfig6.setIndex(rowIndex);
        list.add(viewConfig6);
        //  播报距离
        ViewConfig viewConfig10 = new ViewConfig();
        viewConfig10.setType(2);
        viewConfig10.setItemId(PlanItemType.ANNOUNCE_DISTANCE.ordinal());
        viewConfig10.setTitle(context.getString(2131886275));
        viewConfig10.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 0));
        viewConfig10.setBadge(color);
        viewConfig10.setIndex(rowIndex);
        list.add(viewConfig10);
        //  播报卡路里
        ViewConfig viewConfig7 = new ViewConfig();
        viewConfig7.setType(2);
        viewConfig7.setItemId(PlanItemType.ANNOUNCE_CALORIES.ordinal());
        viewConfig7.setTitle(context.getString(2131886838));
        viewConfig7.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 1));
        viewConfig7.setBadge(color);
        viewConfig7.setIndex(rowIndex);
        list.add(viewConfig7);
        //  播报配速
        ViewConfig viewConfig8 = new ViewConfig();
        viewConfig8.setType(2);
        viewConfig8.setItemId(PlanItemType.ANNOUNCE_PACE.ordinal());
        viewConfig8.setTitle(context.getString(2131886582));
        viewConfig8.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 3));
        viewConfig8.setBadge(color);
        viewConfig8.setIndex(rowIndex);
        list.add(viewConfig8);
        rowIndex++;
        //  选择音乐
        ViewConfig viewConfig9 = new ViewConfig();
        viewConfig9.setType(22);
        // The icon depends on the current music player, which is why the music broadcast rebuilds
        // the list.
        viewConfig9.setIcon(WorkoutUtils.getMusicPlayerIcon(context));
        viewConfig9.setItemId(PlanItemType.MUSIC.ordinal());
        viewConfig9.setBadge(color);
        viewConfig9.setIndex(rowIndex);
        list.add(viewConfig9);
        //  单位设置 公英制
        int unitType2 = StepUtils.getUnitType(context);
        ViewConfig viewConfig11 = new ViewConfig();
        viewConfig11.setType(10);
        viewConfig11.setTitle(getString(2131886928));
        viewConfig11.setOptions(voiceOptions);
        // The selected index is the unit type itself, so voiceOptions is indexed the same way as
        // unitNames.
        viewConfig11.setSelectedIndex(unitType2);
        viewConfig11.setItemId(PlanItemType.UNIT.ordinal());
        viewConfig11.setBadge(color);
        // rowIndex + 1 puts the unit row in a group of its own after the music row, for example 5
        // after 4.
        viewConfig11.setIndex(rowIndex + 1);
        list.add(viewConfig11);
    }

    @Override
    public void onItemAction(RecyclerView.Adapter holder, int position, Object obj) {
        // Negative positions are ignored before anything indexes into items.
        if (position < 0)
            return;
        ViewConfig config = items.get(position);
        // The row's item id holds a PlanItemType ordinal, set in buildItems.
        PlanItemType type = PlanItemType.fromIndex(config.getItemId());
        Context context = getActivity();
        // UNLOGGED rows skip the generic click event.
        if (type != PlanItemType.UNLOGGED) {
            EventLogger.logEventWithDetails(getActivity(), "点击", "训练设置界面", type.name(), null);
        }
        ViewConfig element;
        boolean byteValue;
        int index;
        int intValue;
        int delta;
        // start and delta are used only by branches that break out of the switch; all other
        // branches return before the range refresh at the end.
        int start = position;
        switch (type) {
            case VOICE_ENGINE: //语音引擎选择
                EventLogger.logEventWithValues(context, "锻炼-设置页", "training_set_voice_choose", "");
                TTSConfigActivity.launch(context, false);
                return;
            case WORKOUT_PLACE: //运动地点
                // For this row obj is the id of the radio button that is now checked.
                intValue = ((Integer) obj).intValue();
                boolean treadmill = intValue == R.id.rb_training_treadmill;
                config.setCheckedId(intValue); //设置选中的选项
                // 与当前设置不同时更新
                if (treadmill != WorkoutUtils.isTreadmill(context)) WorkoutUtils.setTreadmill(context, treadmill);

                EventLogger.logEventWithDetails(getActivity(), "用户统计", "切换到" + (treadmill ? "室内" : "室外"), "", null);
                EventLogger.logEventWithValues(context, "锻炼-设置页", "choose_place", "");
                EventLogger.logEventWithValues(context, "锻炼-设置页", "choose_place->" + (treadmill ? "treadmill" : "outdoor"), "");
                // 更新下一项的勾选状态
                element = items.get(position + 1);
                element.setChecked(!treadmill);
                // Refreshes two rows from position: the tapped row and the one after it.
                delta = 2;
                break;
            case GPS:
                //勾选GPS定位
                byteValue = (Boolean) obj;
                WorkoutUtils.setTreadmill(context, !byteValue);
                config.setChecked(!byteValue);
                String s = !byteValue ? "开" : "关";
                EventLogger.logEventWithDetails(context, "用户统计", "切换GPS", s, null);
                index = byteValue ? R.id.rb_training_treadmill : R.id.rb_training_outdoor;
                // The refresh starts one row up, so the row above and this row are redrawn.
                start = position - 1;
                element = items.get(start);
                element.setCheckedId(index);
                delta = 2;
                break;
            case MUSIC: //选择音乐
                WorkoutUtils.showMusicSelectDialog(context);
                return;
            case UNIT: //公英制
                EventLogger.logEventWithValues(context, "锻炼-设置页", "点击切换单位", "");
                // obj is the tapped view and anchors the drop-down menu; the listener's own
                // position parameter is the chosen option, not the row.
                DialogHelper.showDropDownMenu(context, (View) obj, config.getOptions(), config.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int position) {
                        //dialog 单选 , 选中了单位列表  公英切换
                        if (position != config.getSelectedIndex()) {
                            StepUtils.setUnitTypeAndBroadcast(context, position, true);
                            EventLogger.logEventWithDetails(context, "用户统计", "设置单位", position == 0 ? "公制" : "英制", null);
                            // Rebuilding replaces every row and relabels the distance options in
                            // the new unit, so the whole data set is refreshed.
                            buildItems(items);
                            config.setSelectedIndex(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            case TIME_INTERVAL:   //播报时间间隔
                DialogHelper.showDropDownMenu(context, (View) obj, config.getOptions(), config.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int voiceTimeIndex) {
                        // An unchanged choice writes nothing; otherwise the index is saved, so
                        // picking 10 stores 10 and logs "10", while 0 logs "off".
                        if (voiceTimeIndex != config.getSelectedIndex()) {
                            WorkoutUtils.setVoiceTimeInterval(context, voiceTimeIndex, specialTracker);
                            EventLogger.logEventWithDetails(context, "用户统计", "设置时间间隔", String.valueOf(voiceTimeIndex), null);
                            String intervalText = voiceTimeIndex == 0 ? "off" : String.valueOf(voiceTimeIndex);
                            EventLogger.logEventWithValues(context, "锻炼-设置页", "voice_duration", "");
                            EventLogger.logEventWithValues(context, "锻炼-设置页", "voice_duration->" + intervalText, "");
                            config.setSelectedIndex(voiceTimeIndex);
                            // position is the row that was tapped when the menu opened, and only
                            // that row is redrawn.
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
                return;
            case DISTANCE_INTERVAL:   //播放距离间隔
                DialogHelper.showDropDownMenu(context, (View) obj, config.getOptions(), config.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int distanceIndex) {
                        // Same flow as the time interval, but against distanceOptions, where index
                        // 0 means off.
                        if (distanceIndex != config.getSelectedIndex()) {
                            WorkoutUtils.setVoiceDistanceInterval(context, distanceIndex, specialTracker);
                            EventLogger.logEventWithDetails(context, "用户统计", "设置距离间隔", String.valueOf(distanceIndex), null);
                            String distanceText = distanceIndex == 0 ? "off" : String.valueOf(distanceIndex);
                            EventLogger.logEventWithValues(context, "锻炼-设置页", "voice_distance", "");
                            EventLogger.logEventWithValues(context, "锻炼-设置页", "voice_distance->" + distanceText, "");
                            config.setSelectedIndex(distanceIndex);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
                return;
            case ANNOUNCE_DISTANCE: //距离     需要更新播报距离配置
                // obj is the switch state before the tap: true turns distance feedback off and
                // logs "off", and false turns it on.
                byteValue = (Boolean) obj;
                WorkoutUtils.setAudioFeedback(context, 0, !byteValue);
                config.setChecked(!byteValue);
                EventLogger.logEventWithDetails(context, "用户统计", "播报距离", !byteValue ? "开" : "关", null);
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_distance", "");
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_distance->" + (byteValue ? "off" : "on"), "");
                adapter.notifyItemChanged(position);
                return;
            case ANNOUNCE_DURATION: //时长     需要更新播报时长配置
                // Same pattern, using feedback slot 2.
                byteValue = (Boolean) obj;
                WorkoutUtils.setAudioFeedback(context, 2, !byteValue);
                config.setChecked(!byteValue);
                EventLogger.logEventWithDetails(context, "用户统计", "播报时长", !byteValue ? "开" : "关", null);
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_duration", "");
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_duration->" + (byteValue ? "off" : "on"), "");
                adapter.notifyItemChanged(position);
                return;
            case ANNOUNCE_CALORIES: //卡路里     需要更新播报卡路里配置
                // Same pattern, using feedback slot 1.
                byteValue = (Boolean) obj;
                WorkoutUtils.setAudioFeedback(context, 1, !byteValue);
                config.setChecked(!byteValue);
                EventLogger.logEventWithDetails(context, "用户统计", "播报卡路里", !byteValue ? "开" : "关", null);
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_calories", "");
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_calories->" + (byteValue ? "off" : "on"), "");
                adapter.notifyItemChanged(position);
                return;
            case ANNOUNCE_PACE: //配速     需要更新播报配速配置
                // Same pattern, using feedback slot 3.
                byteValue = (Boolean) obj;
                WorkoutUtils.setAudioFeedback(context, 3, !byteValue);
                config.setChecked(!byteValue);
                EventLogger.logEventWithDetails(context, "用户统计", "播报配速", !byteValue ? "开" : "关", null);
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_pace", "");
                EventLogger.logEventWithValues(context, "锻炼-设置页", "vfeedback_pace->" + (byteValue ? "off" : "on"), "");
                adapter.notifyItemChanged(position);
                return;
            case VOLUME: //更新音量
                // obj is slider progress from 0 to 100; if it equals the stored progress, nothing
                // happens.
                intValue = ((Integer) obj).intValue();
                if (intValue != config.getProgress()) {
                    config.setProgress(intValue);
                    if (audioManager != null) {
                        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
                        // Stream 3 is the music stream. Integer division scales progress to that
                        // stream's range, so a maximum of 15 and progress 50 give 750 / 100 = 7;
                        // flag 0 shows no volume UI.
                        int progId = (streamMaxVolume * intValue) / 100;  //进度0-100 换算为媒体音量
                        try {
                            audioManager.setStreamVolume(3, progId, 0); //设置媒体音量
                        } catch (Exception exp) {
                            // A failure to set the volume is only logged, and the progress is
                            // still saved below.
                            EventLogger.logException(context, "SettingVolume", exp, false);
                        }
                    }
                    WorkoutUtils.setVolume(context, intValue);
                }
                return;
            case COACH_TALK:
                //教练语音
                byteValue = (Boolean) obj;
                // Only entry 2 of the flags read for group 2 changes; the other entries keep the
                // values just read.
                boolean[] audioFlags = WorkoutUtils.getAudioFlags(context, 2);
                audioFlags[2] = !byteValue;
                WorkoutUtils.loadOrSaveAudioFlags(context, audioFlags, 2);
                config.setChecked(!byteValue);
                EventLogger.logEventWithDetails(context, "用户统计", "设置教练训话", !byteValue ? "开" : "关", null);
                adapter.notifyItemChanged(position);
                return;
            default:
                return;
        }
        // Reached only from WORKOUT_PLACE and GPS, which each set start and delta to refresh two
        // rows.
        adapter.notifyItemRangeChanged(start, delta);
    }

    @Override
    public void onDestroy() {
        // The flag is set before teardown so that messages handled afterwards are dropped; the
        // receiver registered in onCreate is removed below.
        paused = true;
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here; other codes go to the base class.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Activity activity = getActivity();
            if (activity == null) return;
            // 0 is PackageManager.PERMISSION_GRANTED. A grant closes the activity, and a denial
            // switches to treadmill and rebuilds the rows to show it.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                activity.finish();
            } else {
                WorkoutUtils.setTreadmill(activity, true);
                refreshItems();
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Messages are dropped once the page is detached or destroyed.
        if (getActivity() == null) return;
        if (paused) return;
        switch (message.what) {
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Only the music update action is handled; the rebuild makes the music row's icon follow
        // the current player.
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action))
            refreshItems();
    }

    private void refreshItems() {
        // A full rebuild followed by notifyDataSetChanged, because buildItems replaces every row
        // object.
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getSubtitle() {
        return "锻炼设置界面";
    }
}
