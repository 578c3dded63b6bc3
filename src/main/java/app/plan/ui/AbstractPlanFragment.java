/*
 * Base for plan screens that hold a list of selectable items and their adapter, and that restore
 * one selection from the fragment arguments once the view exists.
 */
package app.plan.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import annualreport.BasePositionFragment;
import app.adapter.GoalAdapter;
import app.lifecycle.TextDecoder;
import app.timing.ItemState;
import app.web.NotificationHelper;

/**
 * Title: AbstractPlanFragment
 *
 *
 */
public abstract class AbstractPlanFragment extends BasePositionFragment {

    protected GoalAdapter adapter;
    protected ArrayList<ItemState> items = new ArrayList<>();


    /**
     * Runs after onCreateView, so items is already filled. The result is a 1-based row: 2 with
     * three items selects items.get(1), while 0 or any value past the size selects nothing.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            int stepIndex = bundle.getInt(TextDecoder.decode("EXUaZB5lNmsLeTh2B2waZQ==","testflag"), 0);
            int max = getSelectableCount();

            int raw = NotificationHelper.decodeStoredValue(stepIndex, max, true);

            if (raw > 0 && raw <= items.size())
                selectItem(items.get(raw-1));

        }
    }

    protected abstract int getSelectableCount();

    protected void selectItem(ItemState item) {

        // Clearing every item first keeps at most one row selected.
        for (ItemState i : items)
            i.setSelected(false); // 先把状态都变成false

        item.setSelected(true);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


}
