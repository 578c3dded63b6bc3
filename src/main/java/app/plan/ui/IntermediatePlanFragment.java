/*
 * Second step-list screen, with three intermediate items. When the step argument is positive, its
 * header shows a counter formatted with 2 and 2 and a full progress bar.
 */
package app.plan.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.lifecycle.TextDecoder;
import app.timing.ItemState;
import app.timing.PlanItemType;

/**
 * Title: IntermediatePlanFragment
 * 
 *
 */

public class IntermediatePlanFragment extends AbstractStepsFragment {

    @Override
    public int getSelectableCount(){
        // Upper bound of 2 for the base class's argument mapping, against 1 on the beginner
        // screen.
        return 2;
    }

    @Override
    protected void addItems(ArrayList<ItemState> items){
        final Context context = getActivity();
        if (context == null) return;

        items.clear();

        // Rows have labels only, no hints. The first two share one format string with ranges 20–30
        // and 30–40, and the third uses another with 40. Positions 0 to 2 follow this order.
        ItemState intermediateFirst = new ItemState();
        intermediateFirst.setLevel(1);
        intermediateFirst.setStatus(PlanItemType.INTERMEDIATE_FIRST);
        intermediateFirst.setLabel(context.getString(2131886700,String.valueOf(20),String.valueOf(30)));
        items.add(intermediateFirst);

        ItemState intermediateSecond = new ItemState();
        intermediateSecond.setLevel(1);
        intermediateSecond.setStatus(PlanItemType.INTERMEDIATE_SECOND);
        intermediateSecond.setLabel(context.getString(2131886700,String.valueOf(30),String.valueOf(40)));
        items.add(intermediateSecond);

        ItemState intermediateThird = new ItemState();
        intermediateThird.setLevel(1);
        intermediateThird.setStatus(PlanItemType.INTERMEDIATE_THIRD);
        intermediateThird.setLabel(context.getString(2131886699,String.valueOf(40)));
        items.add(intermediateThird);
    }

    @Override
    void setupHeader(Context context) {
        // Reads the same argument key as the beginner screen. A value of 0, or the -1 fallback,
        // clears the title and hides the bar while keeping its space.
        int stepIndex = getArgInt(TextDecoder.decode("EXUaZB5lNmsLeTh0H3Bl","testflag"), -1);

        if (stepIndex > 0) {
            // Formatted with 2 and 2 where the beginner screen uses 1 and 2, and the bar is set to
            // 100 instead of 50.
            titleView.setText(context.getString(2131886301, String.valueOf(2), String.valueOf(2)));
            progressBar.setProgress(100);
        } else {
            titleView.setText("");
            progressBar.setVisibility(View.INVISIBLE);
        }
        subtitleView.setText(2131886701);
        descView.setText(2131886698);
    }

    @Override
    public String getSubtitle() {
        // Same decoded text as the beginner screen, so taps logged from either screen carry the
        // same screen value.
        return TextDecoder.decode("moD95vmpj5fY6fK_j6Ha6fqi","testflag");
    }
}
