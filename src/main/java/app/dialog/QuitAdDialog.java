/*
 * Builds a quit dialog pinned to the bottom of the screen that hosts a native ad and, for a
 * non-zero style, a header showing the user's unlock-track level and progress. The constructor
 * inflates the layout and sets up the views by style in initViews, then fills the ad container in
 * setupAds. Tapping the quit text or the action button, or a short back press, sets clicked and
 * dismisses the dialog. onDismiss then logs an event named by style and sends a local broadcast,
 * while a dismissal without those inputs logs and broadcasts nothing.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import config.ConfigManager;
import app.lifecycle.TextDecoder;
import app.ads2.NativeAdHolder;
import app.ui.ImageSpanUtils;
import app.unlock.UnlockTrack;
import app.util.DimenUtil;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.view.ProgressWithDividerView;

public class QuitAdDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {

    /**
     * Set by either view click or by an accepted back release; onDismiss logs and broadcasts only
     * when it is true.
     */
    boolean clicked = false;
    private TextView adActionButton;
    TextView quitText;

    ViewGroup adContainer;
    /**
     * 0 selects the old plain layout; any other value shows the level header and the ad card, and
     * 1 and 2 also pick texts and event names.
     */
    private int style;
    private final String eventId=TextDecoder.decode("moD05fW6jI3P5-6Hg7nQ5faK","testflag");
    /**
     * Set only on the back-key path, so onDismiss logs a different suffix than for a tap.
     */
    private boolean exitByLongPress=false;
    /**
     * Time of the last back press in milliseconds, or -1 once a slow release has cleared it.
     */
    private long backDownTime=-1;
    /**
     * Back-key progress: -1 idle, 0 after a press, 1 after a release that arrived with no press
     * recorded.
     */
    private int backKeyState=-1;
    private String customColor;

    public QuitAdDialog(Context context, int style,String customColor) {
        super(context);
        this.style = style;
        this.customColor=customColor;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_quit_ads, null);
        initViews(root);
        // Runs after initViews because it uses quitText, adActionButton, adContainer and style,
        // which are set there.
        setupAds(context);
        setView(root);
        setOnKeyListener(this);
        setOnDismissListener(this);
        // One event is logged for each dialog built, whether or not it is later shown.
        EventLogger.logEventWithValues(context, TextDecoder.decode("moD05fW6jI3P5-6Hg7nQ5faK","testflag"),TextDecoder.decode("moD05fW6jLnR5faKg7H658O6","testflag"),"");
    }

    private void initViews(View view) {
        Context context = view.getContext();
        // With no context the method returns before any view lookup or styling.
        if (context == null) {
            return;
        }
        LinearLayout root = view.findViewById(R.id.root_dialog);
        quitText = view.findViewById(R.id.tv_quit);
        adActionButton = view.findViewById(R.id.ad_action_button);

        ConstraintLayout cardRoot = view.findViewById(R.id.root_ad_fb_exit);
        FrameLayout adRoot = view.findViewById(R.id.ll_card);
        adContainer = view.findViewById(R.id.ly_card_ad);
        ConstraintLayout mHeaderLevelRoot = view.findViewById(R.id.root_header_level);

        if (style != 0) {
            root.setBackgroundResource(ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgQuitAdNewStyle16));

            ImageView mLevelFg = view.findViewById(R.id.iv_level_fg);
            TextView mLevelTitle = view.findViewById(R.id.tv_level_title);
            TextView mLevelDesc = view.findViewById(R.id.tv_level_desc);

            TextView mExitTitle = view.findViewById(R.id.tv_exit_title);
            TextView mExitDesc = view.findViewById(R.id.tv_exit_desc);

            ProgressWithDividerView mProgressView = view.findViewById(R.id.pd_progress);

            Space mSpaceMax = view.findViewById(R.id.space_achieveMax);
            Space mSpaceBottom = view.findViewById(R.id.space_bottom);

            mHeaderLevelRoot.setVisibility(View.VISIBLE);
            cardRoot.setVisibility(View.VISIBLE);
            quitText.setVisibility(View.GONE);


            Drawable buttonExit = context.getResources().getDrawable(R.drawable.bg_button_exit_blue);
            // Starting colour for the tint; only a valid customColor replaces it.
            int color=Color.parseColor(TextDecoder.decode("UDBNOEdGQQ==","testflag"));
            // customColor is used only when it is non-empty and starts with the decoded prefix; if
            // parsing then throws, the default colour is restored.
            if(!TextUtils.isEmpty(customColor)&&customColor.startsWith(TextDecoder.decode("Iw==","testflag"))){
                try {
                    color=Color.parseColor(customColor);
                } catch (Exception e) {
                    e.printStackTrace();
                    color=Color.parseColor(TextDecoder.decode("UDBNOEdGQQ==","testflag"));
                }
            }
            // Tinting the compat wrapper lets the one blue button drawable take any colour.
            Drawable tintButtonExit = tintDrawable(buttonExit, ColorStateList.valueOf(color));

            adActionButton.setBackground(tintButtonExit);


            // Style 1 leaves the action button at its layout visibility; other non-zero styles
            // show it and move the icon text to the title at 18 instead of 12.
            if (style == 1) {
                mExitTitle.setText(context.getResources().getString(R.string.guide_success_2));
                mExitDesc.setText(ImageSpanUtils.createImageText(context, R.drawable.ic_easy, context.getResources().getString(R.string.level_easy), 12));
            } else {
                adActionButton.setVisibility(View.VISIBLE);
                mExitTitle.setText(ImageSpanUtils.createImageText(context, R.drawable.ic_easy, context.getResources().getString(R.string.level_easy), 18));
                mExitDesc.setText(context.getResources().getString(R.string.exit_desc_abtest35));
            }


            // Track 0 supplies the level, label, icon and progress used below.
            UnlockTrack track = UnlockTrack.getTrack(context,0);
            int currentAchievedLevel = track.getCurrentLevel();
            CharSequence levelAchieved, levelDesc; float levelFontSize;
            // At the max level the title is a success string chosen by the config flag, both
            // spaces become 12 dp and the title is 18 sp. Otherwise the title is the level
            // description at 13 sp and the description is the label with a muscle icon.
            if (track.isMaxLevel()) {
                levelAchieved = context.getString(ConfigManager.getInstance().isEnabled(context) ? R.string.unlock_distance2_success : R.string.unlock_distance1_success);
                levelDesc = track.getDescription(context, currentAchievedLevel);

                int spaceHeight = DimenUtil.dpToPx(context, 12.0F);
                mSpaceMax.getLayoutParams().height = spaceHeight;
                mSpaceBottom.getLayoutParams().height = spaceHeight;

                levelFontSize = 18;
            } else {
                levelAchieved = track.getDescription(context, currentAchievedLevel);
                levelDesc = ImageSpanUtils.createImageText(context, R.drawable.ic_muscle, track.getLabelText(context, currentAchievedLevel).toString(), 13);
                levelFontSize = 13;
            }
            mLevelTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, levelFontSize);
            mLevelTitle.setText(levelAchieved);


            float progress = track.getProgress();
            // A negative progress hides the bar; zero or more shows it, passing a fixed first
            // argument of 4.
            if (progress >= 0) {

                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setProgress(4, progress);
            } else {
                mProgressView.setVisibility(View.GONE);
            }

            mLevelFg.setImageResource(track.getIconId(currentAchievedLevel, true));
            mLevelDesc.setText(levelDesc);

            String language = LocaleUtils.getLanguageCode(context);
            // For four decoded language codes the exit description shrinks to 11 sp; other
            // languages keep the layout size.
            if (language.equals(TextDecoder.decode("AW8=","testflag")) || language.equals(TextDecoder.decode("BWk=","testflag")) || language.equals(TextDecoder.decode("G3U=","testflag")) || language.equals(TextDecoder.decode("A3QrQlI=","testflag"))) {
                mExitDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }

        } else {
            // The old style shows only the quit text over the old background and hides the header
            // and card.
            root.setBackgroundResource(ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgQuitAdOldStyle16));
            mHeaderLevelRoot.setVisibility(View.GONE);
            cardRoot.setVisibility(View.GONE);
            quitText.setVisibility(View.VISIBLE);
        }
    }

    private void setupAds(Context context) {
        quitText.setOnClickListener(this);
        adActionButton.setOnClickListener(this);

        // showAdInto reports whether an ad was placed; only then is the native layout inside the
        // container looked up and given the style's inner background.
        if (NativeAdHolder.getInstance().showAdInto(context, adContainer)) {
            View nativeRoot = adContainer.findViewById(R.id.ad_native_layout);
            nativeRoot.setBackgroundResource(style != 0 ? ThemeUtils.Companion.resolveThemeAttr(context, R.attr.drawableCardAdInnerBgColorNew)
                    : ThemeUtils.Companion.resolveThemeAttr(context, R.attr.drawableCardAdInnerBgColorOld));
        }
    }

    /**
     * Returns the wrapper rather than the input; the caller must use the returned drawable for the
     * tint to show.
     */
    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    public void onClick(View v) {
        // The quit text and the action button both land here and are not told apart.
        clicked = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removing the listener means a later show and dismiss of this same dialog neither logs
        // nor broadcasts again.
        setOnDismissListener(null);
        // Styles other than 0, 1 and 2 leave the prefix empty, so the suffix alone forms the
        // logged value.
        String eventName="";
        if(style==0){
            eventName = TextDecoder.decode("lZfT5uS5j6HmIA==", "testflag");
        }else if(1==style){
            eventName = TextDecoder.decode("lZbE5uS5j6HmMSA=", "testflag");
        }else if(2 == style){
            eventName = TextDecoder.decode("lZbE5uS5j6HmMiA=", "testflag");
        }
        if (clicked) {
            Context context = getContext();
            if(exitByLongPress){
                EventLogger.logEventWithValues(getContext(), eventId,eventName+TextDecoder.decode("lInd5-KGj4zn6fOuj4Dv5eC615Ww","testflag"),"");
            }else{
                EventLogger.logEventWithValues(context,eventId,eventName+TextDecoder.decode("FngddJWC0OXpu4GVsA==","testflag"),"");
            }
            // Sent for both tap and back-key exits, and only after one of them.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMrT2JFbU0eSU4=",
                            "testflag")));
        }
    }

    // The back key is consumed here: a release within 500 ms of its press dismisses the dialog,
    // a longer hold is ignored.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(event.getAction()==KeyEvent.ACTION_DOWN){
                backDownTime=System.currentTimeMillis();
                backKeyState=0;
            }else if(event.getAction()==KeyEvent.ACTION_UP){
                // A release with no press recorded, for example from a press begun before the
                // dialog got focus, only sets state 1 and does not dismiss.
                if(backKeyState==-1){
                    backKeyState=1;
                }else{
                    // Example: a press at 1000 ms and a release at 1600 ms give 600 > 500, so the
                    // press is dropped; a release at 1300 ms dismisses instead.
                    if(backKeyState!=1&&System.currentTimeMillis()-backDownTime>500){
                        backDownTime=-1;
                    }else{
                        clicked = true;
                        exitByLongPress=true;
                        dismiss();
                    }
                    backKeyState=-1;
                }
            }
            // Returning true for every back event stops the dialog's default cancel on back.
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Full width with bottom gravity pins the dialog to the bottom edge; the no_color
            // window background lets the layout's own background show.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
