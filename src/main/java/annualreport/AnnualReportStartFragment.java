/*
 * Builds the opening page of the annual report. setupViews fills the title with the previous
 * year's text and a description that is split onto two lines for English. It shifts both views
 * sideways by nearly a screen width, mirrored for right-to-left locales, and calls
 * AnnualReportManager.broadcastMessage. onActivityCreated then records two analytics counts under
 * "track_annual", using a track key from the hosting AnnualReportActivity when there is one.
 */
package annualreport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.report.AnnualReportManager;
import app.util.DimenUtil;
import app.util.LocaleUtils;
import app.util.AnalyticsLogger;

import com.zaldadex.stepcounter.activity.AnnualReportActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class AnnualReportStartFragment extends BaseAnnualReportFragment {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AnnualReportStartFragment newInstance() {
            Bundle bundle = new Bundle();
            AnnualReportStartFragment start = new AnnualReportStartFragment();
            // An empty bundle is attached, so the page has non-null arguments.
            start.setArguments(bundle);
            return start;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_annual_report_start, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…_start, container, false)");
        return view;
    }

    @Override
    public View getAdjustableView() {
        View rootView = getView();
        // Null while the fragment has no view.
        return rootView != null ? rootView.findViewById(R.id.view_statusbar) : null;
    }

    @Override
    public void setupViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        View titleView = view.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "view.findViewById(R.id.tv_title)");
        AppCompatTextView typedTitleView = (AppCompatTextView) titleView;
        // The description view is tv_title2 in this layout, unlike the tv_title_desc used by the
        // other report pages.
        View titleDescView = view.findViewById(R.id.tv_title2);
        Intrinsics.checkNotNullExpressionValue(titleDescView, "view.findViewById(R.id.tv_title2)");
        AppCompatTextView typedTitleDescView = (AppCompatTextView) titleDescView;
        setTitleView(typedTitleView);
        setTitleDescView(typedTitleDescView);
        getTitleView().setText(AnnualReportManager.getPreviousYearText());

        String text = String.valueOf(app.report.ReportStrings.START_TITLE_DESC.getText(view.getContext()));
        // Only the exact language code "en" counts. In English every space becomes a line break
        // and the view gets two lines, e.g. "Your year" shows "Your" and "year" on separate lines.
        boolean isEnglish = LocaleUtils.getLanguageCode(view.getContext()).equals("en");
        getTitleDescView().setText(
                isEnglish ? StringsKt.replace(text, " ", "\n", false)
                        : text);
        if (isEnglish) {
            getTitleDescView().setLines(2);
        } else {
            getTitleDescView().setLines(1);
        }

        // The offset is the screen width minus the cm_dp_16 dimension, negated. For example, a
        // 1080 px screen and a 42 px dimension give -1038, moving both views left; a right-to-left
        // locale (direction 1) turns it into +1038.
        float trans =
                -(DimenUtil.getScreenWidth(getContext()) - getResources().getDimension(R.dimen.cm_dp_16));
        // Mirror the offset for right-to-left layouts
        trans = androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(LocaleUtils.getCurrentLocale(view.getContext())) == 1
                ? (0 - trans) : trans;

        getTitleView().setTranslationX(trans);
        getTitleDescView().setTranslationX(trans);

        // Runs on every setupViews call, after the text and offsets are set.
        AnnualReportManager.INSTANCE.broadcastMessage(view.getContext());
    }


    @Override
    public int getReportLevel() {
        return -1;
    }

    @Override
    public String getSubtitle() {
        return "AnnualReportStart" + getCurrentIndex();
    }

    @Override
    public int getTitleResId() {
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a context nothing is logged.
        Context context = getContext();
        if (context == null) {
            return;
        }
        AnnualReportActivity activity = getActivity() instanceof AnnualReportActivity ?
                (AnnualReportActivity) getActivity() : null;
        // When the host is not AnnualReportActivity, or the key is null, an empty string is logged
        // as the pair value.
        String trackKey = activity != null ? activity.buildTrackKey() : null;
        AnalyticsLogger.instance.incrementCountPair(context, "track_annual", "annual_first_show",
                trackKey != null ? trackKey : "");
        // Incremented on every onActivityCreated call that gets past the null check, alongside the pair count.
        AnalyticsLogger.instance.incrementCount(context, "track_annual", "annual_first_show_num");
    }
}
