/*
 * Shows transient banner views inside a host ViewGroup and removes them with dismissTask after a
 * delay. showWithAction inflates a layout picked by the success flag and type code, fills in its
 * text and icons, and schedules removal. Only type 21 never auto-dismisses. It is saved as a
 * TagInfo in the host's tag, and dismiss re-shows whatever that tag holds. So a type 21 banner
 * reappears after another banner replaces and leaves. Action taps send local broadcasts carrying a
 * boolean extra.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.display.ScreenMetrics;
import app.lifecycle.TextDecoder;
import app.report.ReportStrings;
import app.util.StepUtils;
import app.util.DimenUtil;
import app.util.AnalyticsLogger;
import app.util.ViewUtils;

import java.lang.ref.WeakReference;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class SnackManager {

    /**
     * The action handlers below pass the same encoded literal inline as the extra key.
     */
    public static final String EXTRA_RESULT = TextDecoder.decode("FngAchNfAHMxYwtpBWswYQR0WG9u", "testflag");

    /**
     * Held weakly, so every method first checks that the host still exists and does nothing once
     * it has been collected.
     */
    private final WeakReference<ViewGroup> hostRef;
    private int currentType;
    /**
     * Is -1 when nothing is showing. It lets a repeated type 21 request be ignored, and lets
     * dismiss tell that the banner being dismissed is type 21.
     */
    private int pendingType = -1;
    private TagInfo currentInfo;

    public SnackManager(ViewGroup hostView) {
        hostRef = new WeakReference<>(hostView);
    }


    /**
     * A single shared Runnable, so removeCallbacks can cancel the pending auto-dismiss before a
     * new one is posted.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Starts a top-edge slide on the host's next child changes. It is used for types 16 and 17
     * both when showing and when removing.
     */
    private void applyTransition(ViewGroup view) {
        if (view != null) {
            androidx.transition.TransitionSet transition = new androidx.transition.TransitionSet();
            androidx.transition.Slide slide = new androidx.transition.Slide();
            slide.setSlideEdge(Gravity.TOP);
            transition.addTransition(slide);
            androidx.transition.TransitionManager.beginDelayedTransition(view, transition);
        }
    }

    /**
     * The tag on the host view is what dismiss reads to restore the banner; currentInfo mirrors it
     * for getCurrentType.
     */
    private void saveInfo(boolean success, int type, boolean showAlways, String actionId) {
        ViewGroup view = hostRef.get();
        if (view != null) {
            currentInfo = new TagInfo(success, type, showAlways, actionId);
            view.setTag(currentInfo);
        }
    }

    public void clearInfo() {
        ViewGroup view = hostRef.get();
        if (view != null) {
            view.setTag(null);
        }
        currentInfo = null;
    }

    /**
     * Only case 21 calls saveInfo, so this returns 21 while such a banner is kept and -1
     * otherwise.
     */
    public int getCurrentType() {
        return currentInfo != null ? currentInfo.type : -1;
    }

    public void dismiss() {
        // Dismissing a type 21 banner itself drops the saved info, so it is not immediately
        // re-shown below.
        if (pendingType == 21) {
            clearInfo();
        }
        pendingType = -1;

        ViewGroup view = hostRef.get();
        if (view != null) {
            if (currentType == 16 || currentType == 17) {
                applyTransition(view);
            }
            view.removeAllViews();
            view.removeCallbacks(dismissTask);
            // When a type 21 banner is still saved, for example after another type replaced it, it
            // is shown again right after the other one goes.
            Object tag = view.getTag();
            if (tag instanceof TagInfo) {
                TagInfo t = (TagInfo) tag;
                show(t.success, t.type, t.showAlways, t.actionId);
            }
        }
    }

    public void show(boolean success, int type, boolean showAlways, String actionId) {
        showWithAction(success, type, showAlways, actionId, null);
    }

    public void showWithAction(boolean success, int type, boolean showAlways, final String actionId, String data) {
        // With showAlways set, the call returns before anything changes, so no banner appears and
        // no state is updated.
        if (showAlways) return;
        // Avoids rebuilding and re-counting a type 21 banner that is already pending.
        if (type == 21 && pendingType == 21) {
            return;
        }

        pendingType = type;

        ViewGroup view = hostRef.get();
        if (view != null) {
            boolean autoDismiss = true;
            boolean canShow = false;
            // Default auto-dismiss time in milliseconds; types 20 and 22 and the network-error
            // layout shorten it.
            long delay = 5000;
            ViewGroup layout = null;
            currentType = type;
            // Clears the previous banner before the new layout is inflated into the same host.
            view.removeAllViewsInLayout();

            if (currentType == 16 || currentType == 17) {
                applyTransition(view);
            }
            if (success) {
                if (type == 16 || type == 17) {
                    layout = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.snack_layout_savepic, view, true);
                    int windowHeight = ScreenMetrics.INSTANCE.getHolderHeight(view.getContext());
                    View viewHolder = layout.findViewById(R.id.view_holder);
                    ViewGroup.LayoutParams params = viewHolder.getLayoutParams();
                    Log.d(TextDecoder.decode("B2UHdHQ=", "testflag"), TextDecoder.decode("AGgbdyFuCGMFUxJjBWUcc1Y6IA==", "testflag") + viewHolder.getMeasuredHeight());
                    Log.d(TextDecoder.decode("B2UHdHQ=", "testflag"), TextDecoder.decode("AGgbdyFuCGMFUxJjBWUcc10g", "testflag") + windowHeight);
                    // The placeholder view is stretched to the height given by ScreenMetrics; the
                    // log calls record the measured height before and after.
                    params.height = windowHeight;
                    viewHolder.setLayoutParams(params);
                    Log.d(TextDecoder.decode("B2UHdHQ=", "testflag"), TextDecoder.decode("AGgbdyFuCGMFUxJjBWUcc1U6IA==", "testflag") + viewHolder.getMeasuredHeight());

                } else {
                    layout = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.snack_layout_success, view, true);
                }

                Context context = layout.getContext();
                ViewGroup linearLayout = (ViewGroup) layout.findViewById(R.id.ll_snack_bar);
                TextView textView = (TextView) layout.findViewById(R.id.tv_message);
                ImageView imageView = (ImageView) layout.findViewById(R.id.iv_close);

                // Types 16 and 17 set their own icon and background in the switch below instead of
                // the green check style.
                if (type != 16 && type != 17) {
                    imageView.setImageResource((R.drawable.vector_ic_drive_check));
                    linearLayout.setBackgroundColor(context.getResources().getColor(R.color.green_2));
                }


                // Any success type other than 10, 14, 16 and 17 leaves canShow false, so the host
                // is cleared and dismissed at the end.
                switch (type) {
                    case 10:
                        textView.setText(2131886287);
                        canShow = true;
                        break;
                    case 14:
                        textView.setText(2131886290);
                        canShow = true;
                        break;

                    case 16:
                        textView.setText(ReportStrings.SHARE_SUCCESS.getText(context));
                        imageView.setImageResource(R.drawable.ic_share_success);
                        linearLayout.setBackgroundColor(context.getResources().getColor((R.color.color_bg_snack_success)));
                        canShow = true;
                        break;

                    case 17:
                        textView.setText(ReportStrings.SHARE_FAILED.getText(context));
                        imageView.setImageResource(R.drawable.ic_share_failed);
                        linearLayout.setBackgroundColor(context.getResources().getColor((R.color.color_bg_snack_failed)));
                        canShow = true;
                        break;
                    default:
                        break;
                }

            } else if (type == 23) {
                //net error
                layout = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.layout_toast_net_error, view, true);
                ((TextView) layout.findViewById(R.id.text)).setText(2131886320);
                // Only reached when success is false; a successful type 23 goes through the
                // success switch and is not shown.
                delay = 3000;
                canShow = true;
            } else {

                // Types 20, 21 and 22 use the larger failure layout; the other failure types use
                // the smaller one.
                boolean biggerSnack = type == 21 || type == 22 || type == 20;

                layout = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(biggerSnack ? R.layout.snack_layout_fail2 : R.layout.snack_layout_fail, view, true);

                Context context = layout.getContext();
                TextView textView = (TextView) layout.findViewById(R.id.tv_message);
                TextView textAction = (TextView) layout.findViewById(R.id.tv_action);

                textAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without an actionId, a fixed default broadcast action is sent instead.
                        final String act = actionId != null ? actionId : TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18bUj1WIF8xQTdLJlA=", "testflag");
                        Intent intent = new Intent(act);
                        intent.putExtra(TextDecoder.decode("FngAchNfAHMxYwtpBWswYQR0WG9u", "testflag"), true);
                        // The optional data extra is attached only for the default action and only
                        // when data is non-empty.
                        if (act.equals(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18bUj1WIF8xQTdLJlA=", "testflag"))) {
                            if (!TextUtils.isEmpty(data)) {
                                intent.putExtra(TextDecoder.decode("FXIbbQ==", "testflag"), data);
                            }
                        }
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                        // For a type 21 banner, pendingType is still 21 here, so this dismiss also
                        // clears the saved info.
                        dismiss();
                    }
                });
                // Failure types without a case leave canShow false and are removed immediately.
                switch (type) {
                    case 11:
                    case 12:
                    case 13: {
                        canShow = true;
                        textView.setText(2131886288);
                        break;
                    }
                    case 15: {
                        canShow = true;
                        textView.setText(2131886289);
                        break;
                    }
                    case 18: {
                        canShow = true;
                        textView.setText(2131886110);
                        textAction.setText(TextDecoder.decode("IWUAcnk=", "testflag"));
                        break;
                    }
                    case 19: {
                        canShow = true;
                        textView.setText(2131886273);
                        break;
                    }
                    case 20: {
                        canShow = true;
                        layout.findViewById(R.id.fl_top_close).setVisibility(View.GONE);
                        textView.setText(TextDecoder.decode("NWEdbBdkSXQBIA5uFXQObGw=", "testflag"));
                        textAction.setText(TextDecoder.decode("IWUAcnk=", "testflag"));
                        delay = 3000;
                        break;
                    }

                    case 21: {


                        AnalyticsLogger.instance.incrementCount(view.getContext(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNmkAcxNhCmwwcw9vdw==", "testflag"));
                        // With auto-dismiss off, this banner stays until its close button or a
                        // dismiss clears it.
                        autoDismiss = false;
                        canShow = true;
                        // Saving the arguments lets dismiss restore this banner after a later
                        // banner of another type goes away.
                        saveInfo(success, type, showAlways, actionId);

                        layout.findViewById(R.id.ll_snack_bar).setMinimumHeight(layout.getContext().getResources().getDimensionPixelSize(R.dimen.cm_dp_68));
                        textView.setText(2131886154);
                        textAction.setText(2131886418);
                        // The close button sends a broadcast whose extra is false, unlike the
                        // action button's true. It clears the saved info first, so dismiss does
                        // not re-show the banner.
                        layout.findViewById(R.id.fl_top_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionId != null) {
                                    Intent intent = new Intent(actionId);
                                    intent.putExtra(TextDecoder.decode("FngAchNfAHMxYwtpBWswYQR0WG9u", "testflag"), false);
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                                }
                                clearInfo();
                                dismiss();
                            }
                        });
                        break;
                    }
                    case 22: {
                        AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNm4AZRNfFWgAdw==", "testflag"));
                        canShow = true;

                        layout.findViewById(R.id.fl_top_close).setVisibility(View.GONE);
                        layout.findViewById(R.id.iv_close).setVisibility(View.GONE);

                        // The action label is measured with no size limit so that its natural
                        // width can be subtracted from the screen width.
                        float width = DimenUtil.getScreenWidth(context);
                        textAction.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int actionWidth = textAction.getMeasuredWidth();
                        // For example, a 1080 px screen, 72 px for the 24 dp margin and a 200 px
                        // action leave 808 px for the message.
                        float maxTextWidth = width - context.getResources().getDimension(R.dimen.cm_dp_24) - actionWidth;
                        // The two leading spaces give the span room: the character at index 0 is
                        // drawn as a 20 dp square icon ahead of the text.
                        SpannableStringBuilder sb = new SpannableStringBuilder("  " + context.getString(2131886321));
                        int dp20 = context.getResources().getDimensionPixelSize(R.dimen.cm_dp_20);
                        ResourceDrawableSpan drawableSpan = new ResourceDrawableSpan(context, R.drawable.vector_ic_drive_info, dp20, dp20);
                        sb.setSpan(drawableSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(sb);
                        ViewUtils.setAutoSizeText(textView, maxTextWidth, sb, context.getResources().getDimensionPixelSize(R.dimen.cm_dp_16), context.getResources().getDimensionPixelSize(R.dimen.cm_dp_10), 3);
                        textAction.setText(2131886669);
                        // The banner stays for 30 seconds when StepUtils.isLogEnabled() is true
                        // and for 3 seconds otherwise.
                        delay = StepUtils.isLogEnabled() ? 30000 : 3000;
                        break;
                    }
                    default:
                        break;
                }

            }
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the banner body dismisses every type except 21, which closes only
                    // through its own buttons.
                    if (type == 21) return;
                    dismiss();
                }
            });
            // With no matching text, the saved info is dropped as well, so dismiss empties the
            // host without re-showing anything.
            if (!canShow) {
                clearInfo();
                dismiss();
            } else if (autoDismiss) {
                view.removeCallbacks(dismissTask);
                view.postDelayed(dismissTask, delay);
            } else {
                // Only the pending timer is cancelled, which keeps a non-auto-dismissing banner on
                // screen.
                view.removeCallbacks(dismissTask);
            }
        }
    }

    /**
     * Holds the exact arguments of a kept banner so that dismiss can pass them back to show.
     */
    class TagInfo {
        boolean success;
        int type;
        boolean showAlways;
        final String actionId;

        public TagInfo(boolean success, int type, boolean showAlways, String actionId) {
            this.success = success;
            this.type = type;
            this.showAlways = showAlways;
            this.actionId = actionId;
        }
    }
}
