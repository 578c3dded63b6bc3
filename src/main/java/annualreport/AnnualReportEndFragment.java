/*
 * Builds the closing page of the annual report. onCreateView inflates the end layout. setupViews
 * then registers the title and description text views with the base fragment and fills them from
 * localized templates combined with the previous and current year texts. The nested Companion
 * creates instances with an empty argument bundle.
 */
package annualreport;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.report.AnnualReportManager;
import app.util.ClickFeedback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class AnnualReportEndFragment extends BaseAnnualReportFragment {

    /**
     * Single static holder through which callers reach newInstance; the constructor taking a
     * DefaultConstructorMarker only delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AnnualReportEndFragment newInstance() {
            Bundle bundle = new Bundle();
            AnnualReportEndFragment end = new AnnualReportEndFragment();
            // An empty bundle is still attached, so getArguments() returns this bundle rather than
            // null.
            end.setArguments(bundle);
            return end;
        }
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
            android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment host adds the returned view itself; the check
        // below throws if inflation yields null.
        View view = inflater.inflate(R.layout.fragment_annual_report_end, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…rt_end, container, false)");
        return view;
    }

    @Override
    public View getAdjustableView() {
        View rootView = getView();
        // Null when getView() returns null, so callers must handle a missing status-bar view.
        return rootView != null ? rootView.findViewById(R.id.view_statusbar) : null;
    }

    @Override
    public void setupViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        View titleView = view.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "view.findViewById(R.id.tv_title)");
        AppCompatTextView typedTitleView = (AppCompatTextView) titleView;
        View titleDescView = view.findViewById(R.id.tv_title_desc);
        Intrinsics.checkNotNullExpressionValue(titleDescView, "view.findViewById(R.id.tv_title_desc)");
        AppCompatTextView typedTitleDescView = (AppCompatTextView) titleDescView;
        // Registered with the base fragment before the getTitleView() and getTitleDescView() calls
        // below use them.
        setTitleView(typedTitleView);
        setTitleDescView(typedTitleDescView);

        // A missing template sets the text to null, which clears the view. Otherwise the title
        // template is combined with the previous year's text, while the description below uses the
        // current year's text.
        String title = app.report.ReportStrings.END_TITLE.getText(view.getContext());
        getTitleView().setText(
                title != null ? ClickFeedback.normalizeSeparator(title,
                        AnnualReportManager.getPreviousYearText()) : null);
        String titleDesc = app.report.ReportStrings.END_TITLE_DESC.getText(view.getContext());
        getTitleDescView().setText(
                titleDesc != null ? ClickFeedback.normalizeSeparator(titleDesc,
                        AnnualReportManager.getCurrentYearText()) : null);
    }

    @Override
    public int getReportLevel() {
        return -1;
    }

    @Override
    public String getSubtitle() {
        // For example, current index 7 yields "AnnualReportEndFragment7".
        return "AnnualReportEndFragment" + getCurrentIndex();
    }

    @Override
    public int getTitleResId() {
        return -1;
    }
}
