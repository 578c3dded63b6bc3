/*
 * Shows a stretch routine chosen by the integer under KEY_TYPE in the arguments: its title,
 * description, calorie, minute and item totals, and a list with one header row and then one row
 * per item. onCreateView fixes the order: it creates the WeakHandler, starts the
 * ResourceDownloader, runs loadData and setupViews, and then registers a local broadcast receiver
 * that onDestroyView unregisters. Download progress comes back as handler messages to
 * handleMessage and onProgress. Whether adHelper is null at a given moment decides how rows are
 * built and which flag item taps pass on. The start button and item taps open a different screen
 * for users who are not premium.
 */
package app.music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.EventLogger;
import app.util.StepUtils;
import app.lifecycle.TextDecoder;
import app.workout.ResourceDownloader;
import app.adapter.OnItemActionListener;
import app.adapter.StretchAdapter;
import app.web.NotificationHelper;
import app.workout2.ThemeUtils;
import app.timing.Chapter;
import app.timing.ViewConfig;
import app.handler.WeakHandler;
import app.handler.ReceiverHolder;
import app.premium.PremiumChecker;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.StretchActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TitleLessContainerActivity;

/**
 * Serves as its own click listener, list item listener, WeakHandler callback and receiver
 * callback.
 */
public class StretchListFragment extends BaseStretchFragment implements View.OnClickListener, OnItemActionListener,
        WeakHandler.HandlerCallback,
        ReceiverHolder.ReceiverCallback2 {
    /**
     * Decoded once when the class loads. KEY_TYPE reads the argument; KEY_TITLE and KEY_DESC are
     * keys into valuesMap.
     */
    public static final String KEY_TYPE = TextDecoder.decode("B3kEZQ==", "testflag");
    public static final String KEY_TITLE = TextDecoder.decode("B2kAbGU=", "testflag");
    public static final String KEY_DESC = TextDecoder.decode("F2UHYw==", "testflag");

    /**
     * Created in onCreateView before the download starts, because download receives it. The
     * downloader's messages come back to handleMessage.
     */
    WeakHandler<StretchListFragment> lifecycleHelper;
    private ReceiverHolder<StretchListFragment> networkReceiver;

    ImageView backButton;
    TextView titleView;
    TextView descView;

    TextView data1View, data2View, data3View;
    TextView label1View, label2View, label3View;

    Group downloadGroup;
    ConstraintLayout contentLayout;
    ProgressBar progressBar;
    TextView progressText;

    RecyclerView listView;
    StretchAdapter adapter;

    TextView startButton;

    /**
     * Holds the title and description for the chosen type. The same map is also passed to
     * loadWorkoutItems.
     */
    Map<String, Object> valuesMap = new HashMap<>(2);

    int totalCount;
    int totalCalories;
    int totalMinutes;

    /**
     * Ends up 0 when the argument is outside 1..6.
     */
    int stretchType;

    ArrayList<Chapter> stretches;
    List<ViewConfig> listItems;

    /**
     * Non-null while the downloaded resource is still pending. It becomes null when download
     * returns true in onCreateView, or when onProgress finds the local file valid. Row building,
     * the item-tap flag and the start button all check it.
     */
    private ResourceDownloader adHelper;
    /**
     * Passed to launchForResult when a user who is not premium taps start or a row. It stays
     * Integer.MAX_VALUE for an unknown type.
     */
    int requestCode;

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);

        data1View = rootView.findViewById(R.id.tv_data_1);
        data2View = rootView.findViewById(R.id.tv_data_2);
        data3View = rootView.findViewById(R.id.tv_data_3);

        label1View = rootView.findViewById(R.id.tv_label_1);
        label2View = rootView.findViewById(R.id.tv_label_2);
        label3View = rootView.findViewById(R.id.tv_label_3);

        listView = rootView.findViewById(R.id.rv_list);

        startButton = rootView.findViewById(R.id.tv_start);

        contentLayout = rootView.findViewById(R.id.root);
        downloadGroup = rootView.findViewById(R.id.g_downloading);
        progressBar = rootView.findViewById(R.id.pb_progress);
        progressText = rootView.findViewById(R.id.tv_progress);
    }

    /**
     * Must run before setupViews, which reads the totals, stretches and valuesMap filled here.
     */
    private void loadData(Context context) {
        int type = getArgInt(KEY_TYPE, 0);

        int gender = StepUtils.getGender(context);
        // Any gender value other than 1 takes the female branch. For example, type 1 gives
        // requestCode 22 for gender 1 and 18 otherwise.
        boolean isFemale = gender != 1;

        requestCode = Integer.MAX_VALUE;
        stretchType = type;
        switch (type) {
            case 1:
                requestCode = isFemale ? 18 : 22;
                valuesMap.put(KEY_TITLE, context.getString(2131886478));
                valuesMap.put(KEY_DESC, context.getString(2131886264));
                break;

            case 2:
                requestCode = isFemale ? 19 : 23;
                valuesMap.put(KEY_TITLE, context.getString(2131886723));
                valuesMap.put(KEY_DESC, context.getString(2131886265));
                break;
            case 3:
                requestCode = 20;
                valuesMap.put(KEY_TITLE, context.getString(2131886318));
                valuesMap.put(KEY_DESC, context.getString(2131886724));
                break;
            case 4:
                requestCode = 21;
                valuesMap.put(KEY_TITLE, context.getString(2131886278));
                valuesMap.put(KEY_DESC, context.getString(2131886279));
                break;
            case 5:
                requestCode = 16;
                valuesMap.put(KEY_TITLE, context.getString(2131886325));
                valuesMap.put(KEY_DESC, context.getString(2131886326));
                break;
            case 6:
                requestCode = 17;
                valuesMap.put(KEY_TITLE, context.getString(2131886576));
                valuesMap.put(KEY_DESC, context.getString(2131886575));
                break;
            default:
                // An unknown type puts no title or description into the map, so getTitle and the
                // header views get null.
                stretchType = 0;
                break;
        }

        stretches = NotificationHelper.loadWorkoutItems(context, stretchType, valuesMap);

        float calories = 0;
        float total = 0;
        // When loading returns null, totalCount keeps its previous value, 0 on first load, and
        // both sums stay 0.
        if (stretches != null) {
            totalCount = stretches.size();
            for (Chapter strategy : stretches) {
                int duration = strategy.baseValue;
                total += duration;
                calories += duration * strategy.weight;
            }
        }
        totalCalories = (int) calories;
        // Both casts truncate. For example, three items with baseValue 30 and weight 0.5 give 90
        // seconds, so 1 minute, and 45 calories.
        totalMinutes = (int) (total / 60f);
    }

    /**
     * Does nothing, and leaves the list as it was, when the items or the context are null.
     */
    private void fillItems(List<ViewConfig> displayItems, List<Chapter> workoutItems) {
        Context context = getContext();
        if (workoutItems != null && context != null) {
            displayItems.clear();

            int len = workoutItems.size();

            // The header row (type 30) comes first, so workout item i sits at adapter position i +
            // 1. Each row therefore stores i itself through setIndex.
            ViewConfig header = new ViewConfig();
            header.setType(30);
            header.setTitle(context.getString(2131886884));
            displayItems.add(header);

            for (int index = 0; index < len; ++index) {
                Chapter item = workoutItems.get(index);

                ViewConfig view = new ViewConfig();
                view.setType(29);

                // While the download is pending, rows get only the default icon; after it
                // finishes, rows carry the item record.
                if (adHelper == null) {
                    view.setRecord(item);
                } else {
                    view.setIconRes(R.drawable.ic_default_action_icon);
                }

                view.setIndex(index);
                view.setTitle(item.subtitle);
                view.setDescription(NotificationHelper.formatDuration(item.baseValue, false));
                displayItems.add(view);
            }
        }
    }

    /**
     * Also needs bindViews to have run, since it dereferences the bound views.
     */
    private void setupViews(Context context) {
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        titleView.setText((CharSequence) valuesMap.get(KEY_TITLE));
        descView.setText((CharSequence) valuesMap.get(KEY_DESC));

        data1View.setText(String.valueOf(totalCalories));
        data2View.setText(String.valueOf(totalMinutes));
        data3View.setText(String.valueOf(totalCount));

        listItems = new ArrayList<>();
        fillItems(listItems, stretches);

        adapter = new StretchAdapter(context, listItems);
        adapter.setOnItemActionListener(this);

        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void onProgress(Context context, int progress) {
        // Values 0..100 mean progress. Above 100 means finished, provided the helper exists and
        // the file checks valid. A negative value, or an over-100 value with an invalid file,
        // shows the idle state.
        if (progress >= 0) {
            // 0..100: download in progress
            if (progress <= 100) {
                // For example, 45 sets the bar to 45 and formats 0.45 as a percent with 0
                // decimals.
                setLoading(0);
                progressText.setText(context.getString(2131886281,
                        StepUtils.formatPercent(context, progress / 100f, 0)));
                progressBar.setProgress(progress);
                return;
            }

            ResourceDownloader helper = adHelper;
            if (helper == null) {
                // A completion message that arrives after the helper has been cleared changes
                // nothing on screen.
                return;
            }

            if (helper.isLocalFileValid(context)) {
                EventLogger.logEventWithDetails(context,
                        TextDecoder.decode("lYv95M64jbjl6Nq9g67j5u-Q1o6H", "testflag"),
                        TextDecoder.decode("AHQVcgbn67mLh9wtgrjk6Nq914ii5dWf", "testflag"),
                        "",
                        null);

                setLoading(1);

                // Cleared before the rebuild so fillItems switches every row to its record.
                adHelper = null;

                List<ViewConfig> displayItems = listItems;
                ArrayList<Chapter> workoutItems = stretches;
                if (displayItems != null && workoutItems != null && adapter != null) {
                    // Refresh the list
                    fillItems(displayItems, workoutItems);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }

        setLoading(-1);
    }

    private void setLoading(int state) {
        // Only state 0 shows the download group and hides start; every other state does the
        // reverse.
        int groupVisibility = View.INVISIBLE;
        int startVisibility = View.VISIBLE;
        if (state == 0) {
            groupVisibility = View.VISIBLE;
            startVisibility = View.INVISIBLE;
        }
        downloadGroup.setVisibility(groupVisibility);
        // Group visibility reaches its member views only when the group is applied to the
        // ConstraintLayout, which this call does straight away.
        downloadGroup.updatePreLayout(contentLayout);
        startButton.setVisibility(startVisibility);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return (CharSequence) valuesMap.get(KEY_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        lifecycleHelper = new WeakHandler<>(this);

        View root = inflater.inflate(R.layout.frag_stretch_list, container, false);
        // The background colour is resolved from the theme attribute plan_bg_color.
        sendEvent259(ThemeUtils.Companion.resolveThemeAttr(getContext(), R.attr.plan_bg_color));

        bindViews(root);

        adHelper = new ResourceDownloader(TextDecoder.decode("EnMHZQZzRmkDYQBlFV9cLh1pcA==", "testflag"),
                TextDecoder.decode("Gm0VZxdzR3oHcA==", "testflag"), 2);

        // A true return means nothing is pending, so the helper is dropped before loadData and
        // setupViews read it.
        if (adHelper.download(inflater.getContext(), lifecycleHelper, savedInstanceState)) {
            adHelper = null;
        }

        loadData(context);
        setupViews(context);

        // For premium users whose file is not yet valid, a fetch starts at once.
        if (PremiumChecker.getInstance(context).isPremium()) {
            ResourceDownloader helper = adHelper;
            if (helper != null && !helper.isLocalFileValid(context)) {
                EventLogger.logEventWithDetails(context,
                        TextDecoder.decode("lYv95M64jbjl6Nq9g67j5u-Q1o6H", "testflag"),
                        TextDecoder.decode("AHQVcgbn67mLh7s=", "testflag"),
                        "",
                        null);

                helper.fetchLatest(context);
            }
        }

        // Registered here and unregistered in onDestroyView. Each matching broadcast retries fetchLatest
        // while the file is still invalid.
        networkReceiver = new ReceiverHolder<>(this);

        // The same decoded action is checked again in onReceive.
        IntentFilter intentFilter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUME4oVHhGa18PUjFNLFVN", "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(networkReceiver, intentFilter);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are detached so the destroyed views no longer call back into this fragment.
        backButton.setOnClickListener(null);
        startButton.setOnClickListener(null);

        adapter.setOnItemActionListener(null);

        // The receiver is unregistered only while a context is available.
        if (getContext() != null && networkReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Downloader state is written to the bundle only while a download is still pending.
        ResourceDownloader helper = adHelper;
        if (helper != null) {
            helper.restoreState(outState);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Only what = 32769 is handled; arg1 carries the progress value that onProgress reads.
        // Messages that arrive after detach are dropped by the null-context check above.
        switch (msg.what) {
            case 32769:
                onProgress(context, msg.arg1);
                break;
        }
    }

    @Override
    public void onItemAction(RecyclerView.Adapter adapterView, int position, Object data) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!PremiumChecker.getInstance(activity).isPremium()) {
            TitleLessContainerActivity.launchForResult(activity, 7, null, requestCode);
            return;
        }

        // The header row (type 30) fails the check below, so tapping it does nothing.
        ViewConfig clicked = listItems.get(position);
        if (clicked.getViewType() == 29) {
            // The launched screen gets {stretchType, item index, flag}. The flag is 0 when the
            // download is done and 2 while it is still pending.
            ResourceDownloader helper = adHelper;
            if (helper == null) {
                TitleLessContainerActivity.launch(activity, 10,
                        new int[]{stretchType, clicked.getIndex(), 0});
            } else {
                TitleLessContainerActivity.launch(activity, 10,
                        new int[]{stretchType, clicked.getIndex(), 2});
            }
        }
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8jIj56Maoj6G1", "testflag");
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back:
                finishScreen();
                break;
            case R.id.tv_start:
                // Users who are not premium go to the screen opened with requestCode.
                if (!PremiumChecker.getInstance(activity).isPremium()) {
                    TitleLessContainerActivity.launchForResult(activity, 7, null, requestCode);
                } else {
                    ResourceDownloader helper = adHelper;
                    // A pending, invalid file starts a fetch instead of the routine. Start has to
                    // be tapped again once the file is ready.
                    if (helper != null && !helper.isLocalFileValid(activity)) {
                        EventLogger.logEventWithDetails(activity,
                                TextDecoder.decode("lYv95M64jbjl6Nq9g67j5u-Q1o6H", "testflag"),
                                TextDecoder.decode("AHQVcgbn67mLh7s=", "testflag"),
                                "",
                                null);

                        helper.fetchLatest(activity);
                    } else {
                        // This screen closes right after the routine screen is launched.
                        StretchActivity.launch(v.getContext(), stretchType, null);
                        finishScreen();
                    }
                }
                break;
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // The other broadcast actions are ignored; a match retries the fetch only while the file
        // is pending and invalid.
        if (action.equals(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUME4oVHhGa18PUjFNLFVN", "testflag"))) {
            ResourceDownloader helper = adHelper;
            if (helper != null && !helper.isLocalFileValid(context)) {
                EventLogger.logEventWithDetails(context,
                        TextDecoder.decode("lYv95M64jbjl6Nq9g67j5u-Q1o6H", "testflag"),
                        TextDecoder.decode("AHQVcgbn67mLh7s=", "testflag"),
                        "",
                        null);
                helper.fetchLatest(context);
            }
        }
    }
}
