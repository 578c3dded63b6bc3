/*
 * First step-list screen, with three beginner items. Its header shows a step counter and a
 * half-filled progress bar only when the step argument is positive.
 */
package app.plan.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.lifecycle.TextDecoder;
import app.timing.ItemState;
import app.timing.PlanItemType;

/**
 * Title: BeginnerPlanFragment
 * 
 *
 */

public class BeginnerPlanFragment extends AbstractStepsFragment {

    @Override
    public int getSelectableCount(){
        // Passed as the upper bound when the base class maps the stored argument to a selected
        // row.
        return 1;
    }

    @Override
    protected void addItems(ArrayList<ItemState> items){
        final Context context = getActivity();
        if (context == null) return;

        // Cleared first so that recreating the view does not append a second set of rows.
        items.clear();

        // Row order fixes the positions used by selection: 0 is BEGINNER_FIRST, 1 is
        // BEGINNER_SECOND and 2 is BEGINNER_THIRD.
        ItemState beginnerFirst = new ItemState();
        beginnerFirst.setLevel(1);
        beginnerFirst.setStatus(PlanItemType.BEGINNER_FIRST);
        beginnerFirst.setLabel(context.getString(2131886173));
        beginnerFirst.setHint(context.getString(2131886424));
        items.add(beginnerFirst);

        ItemState beginnerSecond = new ItemState();
        beginnerSecond.setLevel(1);
        beginnerSecond.setStatus(PlanItemType.BEGINNER_SECOND);
        beginnerSecond.setLabel(context.getString(2131886420));
        beginnerSecond.setHint(context.getString(2131886696,String.valueOf(2),String.valueOf(3)));
        items.add(beginnerSecond);

        ItemState beginnerThird = new ItemState();
        beginnerThird.setLevel(1);
        beginnerThird.setStatus(PlanItemType.BEGINNER_THIRD);
        beginnerThird.setLabel(context.getString(2131886152));
        beginnerThird.setHint(context.getString(2131886581,String.valueOf(3)));
        items.add(beginnerThird);
    }

    @Override
    void setupHeader(Context context) {
        int stepIndex = getArgInt(TextDecoder.decode("EXUaZB5lNmsLeTh0H3Bl","testflag"), -1);

        // A value of 0, or the -1 fallback, counts as absent. The title is emptied and the bar is
        // hidden with INVISIBLE, which keeps its layout space.
        if (stepIndex > 0) {
            titleView.setText(context.getString(2131886301, String.valueOf(1), String.valueOf(2)));
            progressBar.setProgress(50);
        } else {
            titleView.setText("");
            progressBar.setVisibility(View.INVISIBLE);
        }
        subtitleView.setText(2131886206);
        descView.setText(2131886872);
    }

    @Override
    public String getSubtitle() {
        // Also used as the screen value when onItemAction logs a tap.
        return TextDecoder.decode("moD95vmpj5fY6fK_j6Ha6fqi","testflag");
    }
}
