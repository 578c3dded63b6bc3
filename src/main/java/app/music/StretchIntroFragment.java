/*
 * Shows the items of a plan one at a time, each with a preview, title, description and position
 * counter. The user can step through the items and switch between the preview and a web-loaded
 * video. onCreateView binds views, then readResources loads arguments, theme colours and the item
 * list, then setupListeners configures the mode-dependent controls and shows the starting item.
 * showAction drives each item change and calls updateVideoVisibility and updateVideoState, which
 * share the videoShown flag and a lazily created WebPageLoader that onDestroyView releases. Back
 * reports result 101 to the host; in mode 0 the bottom area launches StretchActivity instead.
 */
package app.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.lifecycle.TextDecoder;
import app.timing.Chapter;
import app.util.StepUtils;
import app.web.NotificationHelper;
import app.web.WebPageLoader;
import app.workout2.ThemeUtils;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.StretchActivity;

import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchIntroFragment extends BaseStretchFragment implements View.OnClickListener {

    /**
     * Argument keys read by readResources, each defaulting to 0 when absent.
     */
    public static final String argPlanId = TextDecoder.decode("AHQGZQZjaA==", "testflag");
    public static final String argPosition = TextDecoder.decode("BG8Gax11dA==", "testflag");
    public static final String argMode = TextDecoder.decode("B3kEZQ==", "testflag");

    /**
     * Static, so it is shared by every instance; written in readResources and read by the static
     * formatCounter.
     */
    private static boolean isDarkTheme;

    /**
     * Index into actions of the item on screen; only showAction changes it, and only to an
     * in-range value.
     */
    private int position;
    /**
     * Size of actions, refreshed on each accepted showAction call and used to tell the last item.
     */
    private int count;
    private int inactiveColor;
    private int activeColor;

    private int planId;
    private int mode;

    /**
     * Loaded for planId; while null, showAction ignores every request, so nothing is shown.
     */
    List<Chapter> actions;
    /**
     * Null when the current item has no album, which hides the video controls.
     */
    String videoUrl;

    WarmupActionImageView previewView;

    TextView titleView;
    TextView descView;
    TextView counterView;
    TextView startText;
    TextView videoText;

    String hideVideoLabel;
    String showVideoLabel;

    ImageView backButton;
    ImageView videoButton;
    ImageView prevButton;
    ImageView nextButton;
    ImageView startButton;

    ViewGroup videoContainer;

    /**
     * The user's choice between preview and video: true shows the preview. It changes only when
     * updateVideoVisibility runs with updateState true, or when showAction forces it true for an
     * item without video.
     */
    boolean videoShown = true;

    View bottomArea;
    /**
     * Created on first need by startVideo or prepareVideo, reused across items, and set back to
     * null by releaseVideo.
     */
    private WebPageLoader videoPlayer;

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.iv_back);
        previewView = rootView.findViewById(R.id.iv_preview);
        videoButton = rootView.findViewById(R.id.iv_video);
        videoContainer = rootView.findViewById(R.id.web_rl);
        prevButton = rootView.findViewById(R.id.iv_prev);
        nextButton = rootView.findViewById(R.id.iv_next);
        startButton = rootView.findViewById(R.id.iv_start);
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        counterView = rootView.findViewById(R.id.tv_status);
        startText = rootView.findViewById(R.id.tv_start);
        videoText = rootView.findViewById(R.id.tv_video);
        bottomArea = rootView.findViewById(R.id.v_bottom_area2);
    }

    /**
     * Formats the counter from current and max, then enlarges and recolours the text of the
     * current value alone.
     */
    private static CharSequence formatCounter(Context context, int current, int max) {

        String current2Str =
                String.format(NotificationHelper.getLocaleFor(context), TextDecoder.decode("VmQ=", "testflag"), current);
        String totalStr =
                String.format(NotificationHelper.getLocaleFor(context), TextDecoder.decode("VmRbJWQ=", "testflag"), current, max);
        SpannableString spannable = new SpannableString(totalStr);

        // indexOf styles the first place the current value's text appears in the full string.
        int index = totalStr.indexOf(current2Str);
        // If the value's text is empty or absent from the full string, the counter is returned
        // unstyled.
        if (current2Str.length() > 0 && index >= 0) {
            int end = index + current2Str.length();

            // Reads the static isDarkTheme, so readResources must have run first.
            int textColor = ContextCompat.getColor(context,
                    isDarkTheme ? R.color.white : R.color.plan_item_dark_color);

            ColorStateList textColors = ColorStateList.valueOf(textColor);
            spannable.setSpan(new TextAppearanceSpan(context.getString(2131886674), 0, -1, textColors, null), index, end, 33);

            // The current value is drawn at 1.625 times the surrounding size.
            spannable.setSpan(new RelativeSizeSpan(1.625f), index, end, 33);
        }

        return spannable;
    }

    private void readResources(Context context) {
        planId = getArgInt(argPlanId, 0);
        position = getArgInt(argPosition, 0);
        mode = getArgInt(argMode, 0);

        // Set here, before setupListeners calls showAction, which uses it through formatCounter.
        isDarkTheme = ThemeUtils.Companion.isDarkMode(context);

        if (isDarkTheme) {
            activeColor = ContextCompat.getColor(context, R.color.white);
            inactiveColor = ContextCompat.getColor(context, R.color.gray_717a86);
        }
        else {
            activeColor = ContextCompat.getColor(context, R.color.plan_item_dark_color);
            inactiveColor = ContextCompat.getColor(context, R.color.plan_item_dark_color_30);
        }

        actions = NotificationHelper.loadWorkoutItems(context, planId, null);

        // Labels used by updateVideoVisibility for the video toggle caption.
        hideVideoLabel = context.getString(2131886934);
        showVideoLabel = context.getString(2131886158);
    }

    private void setupListeners(Context context) {
        backButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        videoText.setOnClickListener(this);
        bottomArea.setOnClickListener(this);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        descView.setMovementMethod(new ScrollingMovementMethod());

        // Mode 0 starts on the preview, and mode 1 starts on the video side. Any other mode hides
        // the bottom and video controls and also passes false.
        boolean defaultVisible = false;
        switch (mode) {
            case 0:
                defaultVisible = true;
                startText.setText(2131886726);
                break;

            case 1:
                startText.setText(2131886186);
                break;

            default:
                bottomArea.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                startText.setVisibility(View.GONE);
                videoButton.setVisibility(View.GONE);
                videoText.setVisibility(View.GONE);
                break;
        }

        // Stores videoShown before showAction reads it.
        updateVideoVisibility(defaultVisible, true);
        // An out-of-range position argument leaves the item views unfilled.
        showAction(position);
    }

    private void startVideo() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (videoUrl == null) {
            return;
        }

        // The first call creates the loader and loads it into the container; later calls only
        // reload the existing page.
        if (videoPlayer == null) {
            videoPlayer = new WebPageLoader(activity, videoUrl);
            videoPlayer.load(videoContainer, new WebPageLoader.LoadCallback() {
                @Override
                public void onLoaded() {
                    // Skips the update if releaseVideo ran while the page was loading.
                    if (videoPlayer != null) {
                        updateVideoVisibility(false, false);
                    }
                }

                @Override
                public void onFailed() {
                    // On failure the video is opened externally, the loader is dropped and the
                    // preview shown. videoShown is kept because updateState is false.
                    try {
                        prepareVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    releaseVideo();
                    updateVideoVisibility(true, false);
                }
            });
        }
        else {
            updateVideoVisibility(false, false);
            videoPlayer.reload();
        }
    }

    private void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
            // Clearing the field makes the next startVideo build a fresh loader.
            videoPlayer = null;
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return null;
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8ga_a5v-Oj6G1", "testflag");
    }

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        View rootView = inflater.inflate(R.layout.frag_stretch_intro, container, false);
        sendEvent259(
                ThemeUtils.Companion.resolveThemeAttr(getContext(), R.attr.plan_bg_color));

        bindViews(rootView);
        readResources(context);
        setupListeners(context);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        backButton.setOnClickListener(null);
        videoButton.setOnClickListener(null);
        videoText.setOnClickListener(null);
        bottomArea.setOnClickListener(null);

        prevButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);
        bottomArea.setOnClickListener(null);

        // Frees the loader together with the view.
        releaseVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithResult(true);
                break;

            case R.id.v_bottom_area2:
                if (mode == 0) {
                    // Mode 0 launches the activity for this plan without setting a result; other
                    // modes report true like back.
                    StretchActivity.launch(v.getContext(), planId, null);
                    sendHomeEvent();
                }
                else {
                    finishWithResult(true);
                }
                break;

            case R.id.iv_prev:
                // showAction ignores -1 and count, so these clicks do nothing at either end.
                showAction(position - 1);
                break;

            case R.id.iv_next:
                showAction(position + 1);
                break;

            case R.id.iv_video:
            case R.id.tv_video:
                // Flips and stores the user's choice, then starts or pauses playback to match.
                updateVideoVisibility(!videoShown, true);
                updateVideoState();
                break;
        }
    }

    private void finishWithResult(boolean locked) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra(TextDecoder.decode("GGUNXwBlGnUDZTh3CXIEbxJ0", "testflag"), locked);
            // Mirrors the confirm screen, with result code 101 and its own extra key.
            activity.setResult(101, intent);
        }
        sendHomeEvent();
    }

    private void updateVideoVisibility(boolean animationVisible, boolean updateState) {
        if (updateState) {
            // With updateState false only the views change, and the stored choice survives
            // temporary fallbacks.
            videoShown = animationVisible;
        }

        // The preview and the video container are always opposite; INVISIBLE keeps both in the
        // layout.
        int showAnim = animationVisible ? View.VISIBLE : View.INVISIBLE;
        int showVideo = animationVisible ? View.INVISIBLE : View.VISIBLE;

        previewView.setVisibility(showAnim);
        videoContainer.setVisibility(showVideo);

        // While the preview shows, the button offers the video icon; while the video shows, it
        // offers the animation icon.
        int btnRes = animationVisible ? R.drawable.vector_ic_sw_video : R.drawable.ic_animation;
        String caption = animationVisible ? hideVideoLabel : showVideoLabel;

        videoButton.setImageResource(btnRes);
        Spanned underlineSpan = StepUtils.underlineSpan(caption);
        videoText.setText(underlineSpan);
    }

    private void updateVideoState() {
        if (videoUrl == null) {
            return;
        }

        // The visible container, not videoShown, decides whether to start or pause.
        if (videoContainer.getVisibility() == View.VISIBLE) {
            // Below API 21 the video opens externally and the screen falls back to the preview.
            if (!supportsVideo()) {
                try {
                    prepareVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                releaseVideo();
                updateVideoVisibility(true, false);
            }
            else {
                updateVideoVisibility(false, false);
                startVideo();
            }
        }
        else {
            updateVideoVisibility(true, false);
            // Hiding the video pauses the loader rather than releasing it, so showing it again can
            // reuse it.
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        }
    }

    private boolean supportsVideo() {
        // Inline playback requires API 21 or later.
        return Build.VERSION.SDK_INT >= 21;
    }

    private void prepareVideo() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (videoUrl == null) {
            return;
        }

        // A loader made here is never loaded into the container; it only opens the page
        // externally, and callers release it afterwards.
        if (videoPlayer == null) {
            videoPlayer = new WebPageLoader(activity, videoUrl);
        }

        videoPlayer.openExternal();
    }

    private void showAction(int pos) {
        // A null list or a position outside [0, size) is ignored, leaving the current item on
        // screen.
        if (pos < 0 || actions == null || pos >= actions.size()) {
            return;
        }

        count = actions.size();
        position = pos;

        Chapter action = actions.get(pos);
        previewView.setWarmUpAction(action);

        boolean isFirst = (position == 0);
        boolean isLast = (position == (count - 1));

        // An empty album is treated the same as a missing one: no video for this item.
        videoUrl = TextUtils.isEmpty(action.album) ? null : action.album;
        titleView.setText(action.subtitle);
        // Each occurrence of the decoded string in artist becomes a real newline before display.
        descView.setText(action.artist.replace(TextDecoder.decode("L24=", "testflag"), "\n"));

        prevButton.setEnabled(!isFirst);
        prevButton.setColorFilter(isFirst ? inactiveColor : activeColor);

        nextButton.setEnabled(!isLast);
        nextButton.setColorFilter(isLast ? inactiveColor : activeColor);

        // The counter is 1-based: index 0 of 8 items shows current 1 and max 8.
        counterView.setText(formatCounter(counterView.getContext(), position + 1, count));

        // The existing loader switches to this item's page instead of being recreated.
        if (videoPlayer != null) {
            videoPlayer.setPageSource(videoUrl);
        }

        // An item without video forces the preview back on and stores that as the choice, so a
        // later video item opens on the preview.
        if (!videoShown && videoUrl == null) {
            videoShown = true;
        }

        if (videoUrl == null) {
            videoButton.setVisibility(View.INVISIBLE);
            videoText.setVisibility(View.INVISIBLE);
        }
        else {
            videoButton.setVisibility(View.VISIBLE);
            videoText.setVisibility(View.VISIBLE);
        }

        // Applies the stored choice to the views, then updateVideoState starts or pauses playback
        // for the new item.
        updateVideoVisibility(videoShown, false);
        updateVideoState();
    }
}
