/*
 * Shows one workout plan's details before a session and launches WorkoutActivity once the chosen
 * mode's checks pass. onCreate picks a plan from the index in its arguments and turns its items
 * into LabelInfo rows. onCreateView binds the views, starts a resource download and wires the
 * clicks. startTraining is the only place WorkoutActivity is launched; in outdoor mode it may stop
 * to ask for location permission or location settings and leaves awaitingLocation set. Later
 * WeakHandler messages, local broadcasts, permission results and a delayed refresh after resume
 * all call it again to continue.
 */
package app.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.EventLogger;
import app.util.StepUtils;

import app.adapter.PrefAdapter;
import app.adapter.TrainingInfoAdapter;
import app.dialog.PermissionTipDialog;
import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import app.strings.DebouncedClickListener;
import app.timing.LabelInfo;
import app.track.Workout;
import app.web.NotificationHelper;
import app.workout.ResourceDownloader;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutSession;
import app.workout2.WorkoutUtils;

import dialog.BasePermissionDialog;
import dialog.DrivePermissionDialog;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;

import com.zaldadex.stepcounter.workout.activity.WorkoutActivity;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContainerActivity;

public class TrainingInfoFragment extends BaseStretchFragment
        implements View.OnClickListener, WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback {
    RadioGroup trainingTypeGroup;
    PrefAdapter.ItemViewHolder gpsOption;
    PrefAdapter.ItemViewHolder musicOption;
    TextView timeLabel;
    RecyclerView trainingList;
    TextView startButton;
    FloatingActionButton settingsButton;
    ImageView settingsIcon;
    TextView warmUpText;
    Group downloadDoneGroup;
    TextView downloadText;
    ConstraintLayout rootLayout;
    Group downloadingGroup;
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Rows for the plan list, rebuilt by loadPlanItems and handed to TrainingInfoAdapter in
     * setupViews; it stays empty when onCreate finds no valid plan index.
     */
    ArrayList<LabelInfo> items = new ArrayList<>();
    /**
     * Index of the chosen plan, passed to WorkoutActivity; stays -1 unless the argument index was
     * inside the plan list.
     */
    int selectedIndex = -1;
    /**
     * Stays null when no valid index was given; getTitle and setupViews check for that, and
     * loadPlanItems is only called after it is set.
     */
    Workout planManager;
    @Nullable
    ResourceDownloader downloadHelper;
    /**
     * Created in onCreate and used for message codes 10, 11, 12 and 32769, all dispatched in
     * handleMessage; code that posts to it assumes onCreate has already run.
     */
    private WeakHandler<TrainingInfoFragment> handler = null;
    private ReceiverHolder<TrainingInfoFragment> receiver = null;
    private boolean destroyed = false;
    boolean warmUpEnabled = false;
    /**
     * Passed to WorkoutActivity; onClick sets it true only for the settings button in warm-up mode
     * and false for the start button.
     */
    boolean startRequested = false;
    /**
     * elapsedRealtime of the last system permission request, used to tell an instant automatic
     * denial from one the user made.
     */
    long lastPermissionTime = 0;
    /**
     * Tracks whether the tip dialog has already been shown in this attempt; click handlers reset
     * it so each tap shows the tip before the system prompt.
     */
    boolean dialogShown = false;
    /**
     * True while a startTraining call is parked on a location step; refreshIfNeeded only retries
     * while it is set.
     */
    boolean awaitingLocation = false;
    @Nullable
    androidx.appcompat.app.AlertDialog activeDialog = null;
    /**
     * Pending location-settings task; null means no request is in flight.
     */
    private com.google.android.gms.tasks.Task<LocationSettingsResponse> locationResult = null;

    /**
     * Runs the checks in order (location permission, then location provider, then the music
     * player) and launches the workout only when all of them pass. Any early return waits for a
     * dialog, permission result, handler message or broadcast to call it again.
     */
    private void startTraining(@NonNull FragmentActivity activity) {
        // Set first and cleared only just before launch, so every early return leaves it true and
        // the refresh after resume retries this method.
        awaitingLocation = true;
        // A true value selects the treadmill radio in updateGpsState; only when it is false do the
        // location checks below run.
        boolean auto = NotificationHelper.isSoundEnabled(activity);

        // check location privilege
        if (!auto) {
            // Missing permission takes two calls: the first shows the tip dialog, the next asks
            // the system with request code 1, which onRequestPermissionsResult matches.
            if (!StepUtils.hasLocationPermission(activity)) {
                if (!dialogShown) {
                    activeDialog = new PermissionTipDialog(activity, true);
                    activeDialog.show();
                    dialogShown = true;
                } else {
                    StepUtils.requestLocationPermission(this, 1);
                    // Kept so onRequestPermissionsResult can see whether the answer came back too
                    // quickly for a user to have seen a prompt.
                    lastPermissionTime = SystemClock.elapsedRealtime();
                }

                // wait until user response
                return;
            }

            // If no LocationManager is returned, the provider check is skipped and the flow
            // continues to launch.
            LocationManager locationManager = (LocationManager) activity.getSystemService(TextDecoder.decode("H28XYQZpBm4=", "testflag"));
            if (locationManager != null && !locationManager.isProviderEnabled(TextDecoder.decode("FHBz", "testflag"))) {
                // check location setting

                int resultState = 0;
                if (locationResult != null) {
                    if (locationResult.isComplete()) {
                        // task is done, show dialog
                        resultState = 2;
                    } else {
                        // task is not done yet, wait for callback
                        return;
                    }
                }

                switch (resultState) {
                    case 0:
                        // The request is given the handler and code 11, which handleMessage maps
                        // to showPermissionDialog; this call stops here and is retried later.
                        locationResult = NotificationHelper.requestLocationSettings(activity, handler, 11);
                        return;
                    case 2:
                        // open location setting dialog
                        locationResult = null;
                        // Both strings given to this dialog are actions registered in onCreate and
                        // handled in onReceive.
                        activeDialog = new DrivePermissionDialog(
                                activity,
                                false,
                                TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEErTH5XbUcPUytFK0ExTEU=", "testflag"),
                                true,
                                TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfIE4yQjhF", "testflag"));
                        activeDialog.show();
                        return;
                }
            }
        }

        awaitingLocation = false;
        // An empty package means no player is chosen; a package that is set but no longer
        // installed is reset to empty before the workout starts.
        String player = NotificationHelper.getPlayerPackage(activity);
        if (player.length() > 0) {
            // check if player exists
            if (!NotificationHelper.hasPlayerApp(activity, player)) {
                NotificationHelper.setPreferredPlayer(activity, "");
            }
        }

        // selectedIndex may still be -1 here if onCreate found no plan, and it is passed on
        // unchanged.
        WorkoutSession.clearInstance();
        if (FeatureFlags.isFlagMEnabled(activity)) {
            WorkoutActivity.Companion.startWithExtras(activity, selectedIndex, auto, startRequested);
        } else {
            WorkoutActivity.Companion.startWithExtras(activity,
                    selectedIndex, auto, startRequested);
        }

        // Finishing the host activity takes this screen off the back stack once the workout is
        // launched.
        activity.finish();
    }

    /**
     * Removing first keeps at most one code 12 pending; two resumes 100 ms apart lead to one
     * refresh 200 ms after the second.
     */
    private void scheduleRefresh() {
        handler.removeMessages(12);
        handler.sendEmptyMessageDelayed(12, 200);
    }

    /**
     * Continues a parked start after the user comes back from a permission or settings screen, but
     * not while one of this fragment's dialogs is still visible.
     */
    private void refreshIfNeeded() {
        if (awaitingLocation) {
            FragmentActivity activity = getActivity();
            if (activity != null && (activeDialog == null || !activeDialog.isShowing())) {
                startTraining(activity);
            }
        }
    }

    /**
     * Must run before setupViews and setViewState, which use these fields without null checks.
     */
    private void bindViews(@NonNull View view) {
        trainingTypeGroup = view.findViewById(R.id.rg_training_type);
        gpsOption = new PrefAdapter.ItemViewHolder(view.findViewById(R.id.l_gps));
        musicOption = new PrefAdapter.ItemViewHolder(view.findViewById(R.id.l_music));
        timeLabel = view.findViewById(R.id.tv_label_time);
        trainingList = view.findViewById(R.id.rv_training_list);
        startButton = view.findViewById(R.id.fab_start);
        settingsButton = view.findViewById(R.id.fab_settings);
        settingsIcon = view.findViewById(R.id.iv_settings);
        warmUpText = view.findViewById(R.id.tv_warm_up);
        downloadDoneGroup = view.findViewById(R.id.g_download_done);
        downloadText = view.findViewById(R.id.tv_download);
        rootLayout = view.findViewById(R.id.root);
        downloadingGroup = view.findViewById(R.id.g_downloading);
        progressBar = view.findViewById(R.id.pb_progress);
        progressText = view.findViewById(R.id.tv_progress);
    }

    private void setupEmpty(@Nullable Context context) {
    }

    /**
     * Builds one LabelInfo per plan item, with text formatted from item.time, a colour chosen by
     * item.type and a background chosen by the item's position. Types outside 0–3 keep LabelInfo's
     * default colour.
     */
    private void loadPlanItems(@NonNull Context context) {
        items.clear();
        planManager.computeStepTotals();
        planManager.computeStepTotals();
        planManager.computeStepTotals();
        planManager.computeStepTotals();

        List<Workout.WorkoutItem> list = planManager.getItems();
        int count = list.size();

        for (int i = 0; i < count; ++i) {
            Workout.WorkoutItem item = list.get(i);

            LabelInfo info = new LabelInfo();
            info.setText(NotificationHelper.formatCountText(context, item.time));

            switch (item.type) {
                case 0:
                    info.setColor(2131886943);
                    break;
                case 1:
                    info.setColor(2131886938);
                    break;
                case 2:
                    info.setColor(2131886937);
                    break;
                case 3:
                    info.setColor(2131886237);
                    break;
            }

            // Position picks the background so the rows join into one block: with count 3, i=0
            // gets top, i=1 middle and i=2 bottom; with count 1 the single row gets the single
            // shape.
            int bg;

            if (i == 0 && count == 1) {
                bg = R.drawable.ic_plan_list_single;
            } else if (i == 0) {
                bg = R.drawable.ic_plan_list_top;
            } else if (i == count - 1) {
                bg = R.drawable.ic_plan_list_bottom;
            } else {
                bg = R.drawable.ic_plan_list_middle;
            }

            info.setIconId(bg);
            items.add(info);
        }

    }

    /**
     * A null context returns before any adapter or listener is set, so the views stay inert.
     */
    private void setupViews(@Nullable Context context) {
        if (context == null) return;

        // The adapter gets the items list itself, so it shows whatever loadPlanItems put there in
        // onCreate.
        TrainingInfoAdapter adapter = new TrainingInfoAdapter(context, items);
        trainingList.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        trainingList.setLayoutManager(layoutManager);

        // The music row has no switch; tapping it goes to onClick, which launches the player.
        musicOption.iconView.setImageResource(R.drawable.ic_plan_content_music);
        musicOption.titleView.setText(2131886525);

        musicOption.switchButton.setVisibility(View.GONE);
        musicOption.itemView.setOnClickListener(this);
        updateMusicIcon(context);

        gpsOption.iconView.setImageResource(R.drawable.ic_plan_setting_gps);
        gpsOption.titleView.setText(2131886387);
        gpsOption.itemView.setOnClickListener(this);

        // Sets the radio from the stored flag before the listener is attached.
        updateGpsState(context);

        // Fires only when the checked id changes, including changes made by updateGpsState and by
        // the l_gps toggle, so those also save the choice and log an event. Treadmill saves true,
        // and the GPS switch always shows the opposite.
        trainingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull RadioGroup group, int checkedId) {
                boolean autoStart = checkedId == R.id.rb_training_treadmill;
                NotificationHelper.setAutoStartEnabled(group.getContext(), autoStart);
                gpsOption.switchButton.setChecked(!autoStart);

                EventLogger.logEventWithTimestamp(group.getContext(),
                        TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"),
                        TextDecoder.decode("lojz5v-ijIiw", "testflag") + TextDecoder.decode(autoStart ? "lq7Q5fSF" : "lq7Q5daW", "testflag"), "", null);
            }
        });

        if (planManager != null) {
            timeLabel.setText(NotificationHelper.formatCountText(context, planManager.getTotalSteps()));
        }

        // The two buttons that can launch or navigate go through DebouncedClickListener; the rows
        // and the download text use this fragment directly.
        startButton.setOnClickListener(new DebouncedClickListener(this));
        settingsButton.setOnClickListener(new DebouncedClickListener(this));

        // In warm-up mode the icon keeps its dot until the stored flag is set by the first
        // settings-button tap in onClick.
        if (warmUpEnabled) {
            boolean hidden = StepUtils.getBooleanSafe(context, TextDecoder.decode("GGUNXwVhG20xdRdfBWwGYwxlZA==", "testflag"), false);

            if (hidden) {
                settingsIcon.setImageResource(R.drawable.vector_ic_warm_no_dot);
            } else {
                settingsIcon.setImageResource(R.drawable.vector_ic_warm_with_dot);
            }

            warmUpText.setVisibility(View.VISIBLE);
        }

        downloadText.setOnClickListener(this);
    }

    /**
     * A confirm click and a cancel both post code 10, so either way handleMessage enables
     * auto-start and calls startTraining again.
     */
    private void showPermissionDialog() {
        NotificationHelper.buildPermissionDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                handler.sendEmptyMessage(10);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(@NonNull DialogInterface dialog) {
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * Values 0–100 show the downloading state with percentage and bar. Above 100 the local file is
     * checked, and a valid file switches to the done state and drops the helper. Negative values,
     * or above 100 without a valid file, show the retry text.
     */
    private void updateProgress(@NonNull Context context, int progress) {
        if (progress < 0 || progress > 100) {
            if (progress > 100) {
                // Once the helper is null the download has already been treated as done, so
                // further updates are ignored.
                if (downloadHelper == null) {
                    return;
                }
                // maybe event updated to progress 100, we need to show done state
                if (downloadHelper.isLocalFileValid(context)) {
                    EventLogger.logEventWithDetails(context, TextDecoder.decode("I2wVbpa44ujTvYKu6ubnkICOhw==", "testflag"), TextDecoder.decode("AHQVcgbn67mLh9wtgrjk6Nq914ii5dWf", "testflag"), "", null);
                    setViewState(1);
                    downloadHelper = null;
                    return;
                }
            }

            setViewState(-1);   // error, need to retry
        } else {
            setViewState(0);

            // Progress 45 becomes 0.45, formatted as a percentage with zero decimals and put into
            // the string resource.
            progressText.setText(context.getString(2131886281,
                    StepUtils.formatPercent(context, (float) progress / 100, 0)));

            progressBar.setProgress(progress);
        }
    }

    /**
     * State 0 shows only the downloading group, 1 only the done group, and any other value
     * (updateProgress passes -1) only the download text that starts a retry.
     */
    private void setViewState(int state) {
        int visibilityA = View.VISIBLE;
        int visibilityB = View.INVISIBLE;
        int visibilityC = View.INVISIBLE;

        switch (state) {
            case 0:
                visibilityB = View.VISIBLE;
                visibilityA = View.INVISIBLE;
                break;
            case 1:
                visibilityC = View.VISIBLE;
                visibilityA = View.INVISIBLE;
                break;
        }

        downloadDoneGroup.setVisibility(visibilityC);
        // Each group's visibility is pushed to the views it references inside rootLayout right
        // after it changes.
        downloadDoneGroup.updatePreLayout(rootLayout);
        downloadingGroup.setVisibility(visibilityB);
        downloadingGroup.updatePreLayout(rootLayout);
        downloadText.setVisibility(visibilityA);
    }

    private void updateMusicIcon(@NonNull Context context) {
        Drawable icon = NotificationHelper.getPlayerIcon(context);
        musicOption.actionIcon.setImageDrawable(icon);
    }

    /**
     * Syncs the radio group and GPS switch with the stored flag; if the checked id changes, the
     * radio listener also runs.
     */
    private void updateGpsState(@NonNull Context context) {
        boolean auto = NotificationHelper.isSoundEnabled(context);
        trainingTypeGroup.check(auto ? R.id.rb_training_treadmill : R.id.rb_training_outdoor);
        gpsOption.switchButton.setChecked(!auto);
    }

    @Override
    public CharSequence getTitle(@NonNull Context context) {
        // Uses the plan's day index in the title resource, or 1 when no plan was loaded.
        return planManager != null ? context.getString(2131886251, String.valueOf(planManager.getDayIndex()))
                : context.getString(2131886251, String.valueOf(1));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before anything can post to it, which includes startTraining,
        // scheduleRefresh and the broadcasts.
        handler = new WeakHandler<>(this);
        destroyed = false;

        Context context = getContext();
        Bundle bundle = getArguments();

        // get workout index
        List<Workout> list = WorkoutUtils.getWorkoutsForPlan(context);

        this.items.clear();

        int index;

        // Only an argument index from 0 to size-1 loads a plan; with 3 plans, index 3 or a missing
        // key (-1) leaves planManager null and selectedIndex at -1.
        if (list.size() > 0) {
            if (bundle != null) {
                index = bundle.getInt(TextDecoder.decode("BG8Gax11HV8KYRNhOXAAcw==", "testflag"), -1);

                if (index >= 0 && index < list.size()) {
                    planManager = list.get(index);
                    loadPlanItems(context);
                    this.selectedIndex = index;
                }
            }
        }

        // The same flag turns on the options menu and changes what the settings button does in
        // onClick.
        warmUpEnabled = NotificationHelper.canShow(context, false);
        setHasOptionsMenu(warmUpEnabled);

        // Each of the seven actions added here has a branch in onReceive; the receiver is
        // unregistered in onDestroy.
        receiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMzQWNUbUcPUytQIFI-SSdTOk86XztOL08=", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfNUUhTT1TIEk7Ti1JJ0ZP", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEErTH5XbUcPUytFK0ExTEU=", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfIE4yQjhF", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMrT2JFbVAaUjlJNlM6TzpfIUUlVTtSLEQxVC5Q", "testflag"));
        filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEEgUnRFbVAaUjlJNlM6TzpfIUUlVTtSLEQxVC5Q", "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public boolean showTitle() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Its one handled item is menu_train_config in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_training_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_training_info, container, false);

        sendEvent259(ThemeUtils.Companion.resolveThemeAttr(getContext(), me.zhanghai.android.materialprogressbar.R.attr.colorPrimary));

        bindViews(root);

        // check if need download image resource
        downloadHelper = new ResourceDownloader(TextDecoder.decode("EnMHZQZzRmkDYQBlFV9cLh1pcA==", "testflag"), TextDecoder.decode("Gm0VZxdzR3oHcA==", "testflag"), 2);
        Context context = inflater.getContext();

        // A true result counts as finished, so the done state is shown and the helper is dropped;
        // a false result keeps it for the fetch below and for saving state.
        if (downloadHelper.download(context, handler, savedInstanceState)) {
            downloadHelper = null;
            setViewState(1);
        }

        setupEmpty(context);

        setupViews(context);

        // Only reached while the download is still needed; tv_download can start the same fetch
        // again later.
        if (downloadHelper != null) {
            // fetch the latest resource
            EventLogger.logEventWithDetails(context, TextDecoder.decode("I2wVbpa44ujTvYKu6ubnkICOhw==", "testflag"), TextDecoder.decode("AHQVcgbn67mLh7s=", "testflag"), "", null);
            downloadHelper.fetchLatest(context);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Set before the rest of teardown so handleMessage drops any message that is still
        // delivered.
        destroyed = true;
        super.onDestroy();

        Context context = getContext();
        // Removes every pending message, including any delayed refresh and queued codes 10 or 11.
        handler.removeCallbacksAndMessages(null);
        activeDialog = null;

        // Only unregisters once; the field is set to null after it.
        if (receiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_train_config: {
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    // Same destination as the settings button when warm-up is off.
                    ContainerActivity.launch(activity, 2, false);
                    EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("m67Z58mDjb_P5uavj6G1", "testflag"), TextDecoder.decode("mpTP5_C8ga7Q59quS00KbnU=", "testflag"), null);
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext();

        // Drops a pending refresh so startTraining isn't retried while paused; onResume schedules
        // it again.
        handler.removeMessages(12);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the one startTraining uses; other codes go to the superclass.
        if (requestCode == 1) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // check if any permission is granted
            boolean granted = false;

            // One granted entry is enough; an empty result array counts as a denial.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }

            if (granted) {
                startTraining(activity);
            } else {
                // check never ask again
                boolean neverAskAgain = false;
                // No rationale to show after a denial means further prompts won't appear, so the
                // parked start is given up.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, TextDecoder.decode("Em4Qch1pDS4eZRVtD3McaQhuH0FxQxpTJ18mTzJSJ0UsTDtDM1QgT04=", "testflag"))) {
                    awaitingLocation = false;
                    long time = SystemClock.elapsedRealtime() - lastPermissionTime;

                    // A result 150 ms after the request (for example at 10,150 against 10,000)
                    // counts as auto-denied and opens the app settings; 300 ms or more shows the
                    // never-ask-again dialog.
                    if (time < 300) {
                        // the dialog is auto ignored
                        StepUtils.openAppSettings(activity);
                        return;
                    }

                    neverAskAgain = true;
                }

                // The second argument is true only in the never-ask-again case; both strings are
                // actions this fragment registered in onCreate.
                activeDialog = neverAskAgain ? new BasePermissionDialog(activity,
                        true,
                        TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMzQWNUbUcPUytQIFI-SSdTOk86XztOL08=", "testflag"),
                        true,
                        TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfNUUhTT1TIEk7Ti1JJ0ZP", "testflag")) : new BasePermissionDialog(activity,
                        false,
                        TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMzQWNUbUcPUytQIFI-SSdTOk86XztOL08=", "testflag"),
                        true,
                        TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfNUUhTT1TIEk7Ti1JJ0ZP", "testflag"));
                // show permission tips
                activeDialog.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored mode in case it changed while away, then schedules a refresh that
        // may resume a parked start.
        updateGpsState(getContext());
        scheduleRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while the download is pending, so onCreateView can pass the bundle back into
        // download after recreation.
        if (downloadHelper != null) {
            downloadHelper.saveState(outState);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are ignored once the activity is gone or onDestroy has run.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (destroyed) {
            return;
        }

        switch (msg.what) {
            case 10:
                // Code 10 turns on the auto-start setting, resyncs the radio group from the stored
                // flag, and retries startTraining.
                NotificationHelper.setAutoStartEnabled(activity, true);
                updateGpsState(activity);
                startTraining(activity);
                break;
            case 11:
                showPermissionDialog();
                break;
            case 32769:
                // arg1 carries the progress value that updateProgress checks against 0–100.
                updateProgress(activity, msg.arg1);
                break;
            case 12:
                refreshIfNeeded();
                break;
        }
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8jb_P5uavgZXj6fqi", "testflag");
    }

    @Override
    public void onClick(@NonNull View v) {
        FragmentActivity activity = getActivity();
        String eventType;
        String content;
        String content2;
        switch (v.getId()) {
            case R.id.fab_settings:
                if (warmUpEnabled) {
                    // Sets the stored flag only once; later taps skip this and just start.
                    if (!StepUtils.getBooleanSafe(activity, TextDecoder.decode("GGUNXwVhG20xdRdfBWwGYwxlZA==", "testflag"), false)) {
                        StepUtils.saveBooleanPref(activity, TextDecoder.decode("GGUNXwVhG20xdRdfBWwGYwxlZA==", "testflag"), true);
                        settingsIcon.setImageResource(R.drawable.vector_ic_warm_no_dot);
                    }

                    // The settings button in warm-up mode launches the workout with startRequested
                    // true; dialogShown is reset so the tip dialog comes first again.
                    startRequested = true;
                    dialogShown = false;
                    startTraining(activity);
                    EventLogger.logEventWithTimestamp(activity, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("m67Z58mDjb_P5uavj6G1", "testflag"), TextDecoder.decode("lrz05dWLgJTV5-W8gYPC6N2r", "testflag"), null);
                } else {
                    ContainerActivity.launch(activity, 2, false);
                    eventType = TextDecoder.decode("lILN5fW7", "testflag");
                    content = TextDecoder.decode("m67Z58mDjb_P5uavj6G1", "testflag");
                    content2 = TextDecoder.decode("mpTP5_C8ga7Q59qu", "testflag");
                    EventLogger.logEventWithTimestamp(activity, eventType, content, content2, null);
                }

                break;
            case R.id.fab_start:
                // The plain start button clears startRequested, so an earlier warm-up tap does not
                // carry over.
                startRequested = false;
                dialogShown = false;
                startTraining(activity);
                eventType = TextDecoder.decode("lILN5fW7", "testflag");
                content = TextDecoder.decode("m67Z58mDjb_P5uavj6G1", "testflag");
                content2 = TextDecoder.decode("lrz05dWLgJTV5-W8", "testflag");
                EventLogger.logEventWithTimestamp(activity, eventType, content, content2, null);
                break;
            case R.id.l_gps:
                // Flips the radio selection; the radio listener then saves and logs the new mode.
                trainingTypeGroup.check(trainingTypeGroup.getCheckedRadioButtonId() == R.id.rb_training_treadmill
                        ? R.id.rb_training_outdoor : R.id.rb_training_treadmill);
                break;
            case R.id.l_music:
                NotificationHelper.launchPlayer(activity);
                eventType = TextDecoder.decode("lILN5fW7", "testflag");
                content = TextDecoder.decode("m67Z58mDjb_P5uavj6G1", "testflag");
                content2 = TextDecoder.decode("mp_H5MuQj5LD5vO-g5mo", "testflag");
                EventLogger.logEventWithTimestamp(activity, eventType, content, content2, null);

                break;
            case R.id.tv_download:
                // The helper is null after a finished download, so a tap then does nothing.
                if (downloadHelper != null) {
                    EventLogger.logEventWithDetails(activity, TextDecoder.decode("I2wVbpa44ujTvYKu6ubnkICOhw==", "testflag"), TextDecoder.decode("AHQVcgbn67mLh7s=", "testflag"), "", null);

                    downloadHelper.fetchLatest(v.getContext());
                }

                break;

        }
    }

    @Override
    public void onReceive(@NonNull Context context, @Nullable String action, Intent intent) {

        if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfNUUhTT1TIEk7Ti1JJ0ZP", "testflag").equals(action)) {
            NotificationHelper.setAutoStartEnabled(context, true);
            updateGpsState(context);
        } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMzQWNUbUcPUytQIFI-SSdTOk86XztOL08=", "testflag").equals(action)
                || TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEEgUnRFbVAaUjlJNlM6TzpfIUUlVTtSLEQxVC5Q", "testflag").equals(action)
                || TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEErTH5XbUcPUytFK0ExTEU=", "testflag").equals(action)) {
            // getActivity is passed without a null check.
            startTraining(getActivity());
        } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMrT2JFbVAaUjlJNlM6TzpfIUUlVTtSLEQxVC5Q", "testflag").equals(action)) {
            activeDialog = new BasePermissionDialog(getActivity(), false, TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMzQWNUbUcPUytQIFI-SSdTOk86XztOL08=", "testflag"), true, TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfNUUhTT1TIEk7Ti1JJ0ZP", "testflag"));
            activeDialog.show();
        } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMmTnJFfl8YUCdfIE4yQjhF", "testflag").equals(action)) {
            // Sent through the handler rather than called directly, so the attached and destroyed
            // checks in handleMessage apply.
            handler.sendEmptyMessage(10);
        } else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag").equals(action)) {
            // Reloads the player icon so the music row matches the current player choice.
            updateMusicIcon(context);
        }
    }
}
