/*
 * Maps each row's view type to a layout, builds a holder that finds only that type's views and
 * listeners, and fills the row from its ViewConfig in bindItem. Data leaves through the inherited
 * listener: a row click, a button click or the end of a note edit calls onItemAction with this
 * adapter, the row's position and a payload, and the listener decides what changes. Several types
 * share one layout and differ only in binding, such as 25 and 28 with the detail layout, or 27 and
 * 36 with the footer.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import androidx.core.content.ContextCompat;

import app.timing.ViewConfig;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * The rows of a finished workout's share screen. View types: 23 header (title and its Edit/Done
 * action), 24 and 34 summary, 25 one detail line (icon and four values; an edit mark while
 * checked), 28 the detail column titles, 27 footer (details toggle and share), 36 footer with
 * edit and share, 35 feedback (mode 1 not good, 2 good), 26 the note; 8 is PrefAdapter's spacer.
 * The summary reads getOptions() as value and label pairs; a detail line reads distance, its unit,
 * pace, its unit, duration and calories.
 * Clicks reach the listener with null (header, detail line), the clicked view's id (footer,
 * feedback) or the note's text once editing ends.
 */
public class ShareAdapter extends PrefAdapter<ShareAdapter.ShareHolder> {

    public ShareAdapter(Context context, List<ViewConfig> items) {
        super(context, items);
    }

    @Override
    public int resolveLayout(int viewType, int defaultLayout) {
        switch (viewType) {
            case 23:
                return R.layout.item_share_header;
            case 24:
            case 34:
                return R.layout.item_share_summary;
            case 25:
            case 28:
                return R.layout.item_share_detail;
            case 27:
            case 36:
                return R.layout.item_share_footer;
            case 35:
                return R.layout.item_share_feedback;
            case 26:
                return R.layout.item_share_note;
        }
        return defaultLayout;
    }

    @Override
    public ShareHolder createViewHolder(View view, int viewType) {
        return new ShareHolder(view, viewType);
    }

    @Override
    public void bindItem(ShareHolder holder, ViewConfig item, int position) {
        String[] values = item.getOptions();
        // The switch reads the type the holder was built with, so the holder and the item must
        // share one view type.
        switch (holder.viewType) {
            case 23:
                holder.titleView.setText(item.getTitle());
                holder.actionView.setText(item.getValueText());
                break;
            case 24:
            case 34:
                bindPairs(holder.valuesLayout, values);
                break;
            case 25:
                holder.iconView.setImageResource(item.getIconRes());
                holder.editView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                // A detail line needs at least six options. Example: {"3.2", "km", "6'10\"",
                // "/km", "00:21:54", "210"} fills the columns with "3.2 km", "6'10\" /km",
                // "00:21:54" and "210".
                if (values != null && values.length >= 6) {
                    setTexts(holder.columnViews, new String[]{values[0] + " " + values[1],
                            values[2] + " " + values[3], values[4], values[5]});
                }
                break;
            case 28:
                // The titles row shows no icon or edit mark, and its options go one per column as
                // given.
                holder.iconView.setImageDrawable(null);
                holder.editView.setVisibility(View.GONE);
                setTexts(holder.columnViews, values);
                break;
            case 27:
                holder.detailView.setText(item.getTitle());
                break;
            case 36:
                // Type 36 labels the same footer button Edit, where type 27 shows the item's
                // title.
                holder.detailView.setText(R.string.edit);
                break;
            case 35:
                holder.notGoodView.setSelected(item.getMode() == 1);
                holder.goodView.setSelected(item.getMode() == 2);
                break;
            case 26:
                CharSequence note = item.getTitle();
                holder.noteView.setText(note == null ? "" : note);
                break;
        }
    }

    /** One column per value and label pair: the value large, its label below. */
    private static void bindPairs(LinearLayout layout, String[] values) {
        // Columns are rebuilt on every bind, so clearing first keeps a recycled row from stacking
        // its old columns beside the new ones.
        layout.removeAllViews();
        if (values == null) {
            return;
        }
        Context context = layout.getContext();
        int color = ContextCompat.getColor(context, R.color.p67_text);
        // Values are read two at a time; with an odd count, the last value gets a column without a
        // label. Example: {"5.1", "km", "320", "kcal"} makes two columns, 5.1 over km and 320 over
        // kcal.
        for (int i = 0; i < values.length; i += 2) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            TextView value = new TextView(context);
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            value.setTextColor(color);
            value.setText(values[i]);
            column.addView(value);
            if (i + 1 < values.length) {
                TextView label = new TextView(context);
                label.setTextColor(color);
                label.setText(values[i + 1]);
                column.addView(label);
            }
            // A width of 0 with weight 1 splits the row equally among the columns.
            layout.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private static void setTexts(TextView[] views, String[] values) {
        for (int i = 0; i < views.length; i++) {
            // Columns past the end of values, or all of them when values is null, are blanked;
            // views must hold no null entries.
            views[i].setText(values != null && i < values.length ? values[i] : "");
        }
    }

    public class ShareHolder extends PrefViewHolder implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
        /**
         * Only the fields of the holder's own view type are looked up; the rest stay null and only
         * that type's binding uses its fields.
         */
        LinearLayout valuesLayout;
        TextView[] columnViews;
        ImageView editView;
        TextView detailView;
        TextView goodView;
        TextView notGoodView;
        EditText noteView;

        public ShareHolder(View v, int viewType) {
            super(v, viewType);
            // The header and detail line take clicks on the whole row; the footer and feedback
            // listen on their buttons instead, and the note on its editor action and focus.
            switch (viewType) {
                case 23:
                case 25:
                    itemView.setOnClickListener(this);
                    editView = v.findViewById(R.id.iv_edit);
                    columnViews = columns(v);
                    break;
                case 28:
                    editView = v.findViewById(R.id.iv_edit);
                    columnViews = columns(v);
                    break;
                case 24:
                case 34:
                    valuesLayout = v.findViewById(R.id.ll_values);
                    break;
                case 27:
                case 36:
                    detailView = v.findViewById(R.id.v_detail);
                    detailView.setOnClickListener(this);
                    v.findViewById(R.id.v_share).setOnClickListener(this);
                    break;
                case 35:
                    goodView = v.findViewById(R.id.tv_good);
                    notGoodView = v.findViewById(R.id.tv_notgood);
                    goodView.setOnClickListener(this);
                    notGoodView.setOnClickListener(this);
                    break;
                case 26:
                    noteView = v.findViewById(R.id.et_note);
                    noteView.setOnEditorActionListener(this);
                    noteView.setOnFocusChangeListener(this);
                    break;
            }
        }

        private TextView[] columns(View v) {
            return new TextView[]{v.findViewById(R.id.tv_col1), v.findViewById(R.id.tv_col2),
                    v.findViewById(R.id.tv_col3), v.findViewById(R.id.tv_col4)};
        }

        @Override
        public void onClick(View v) {
            // Rows of a type not listed below get only PrefViewHolder's handling.
            super.onClick(v);
            if (listener == null) {
                return;
            }
            switch (viewType) {
                case 23:
                case 25:
                    listener.onItemAction(ShareAdapter.this, getAdapterPosition(), null);
                    break;
                case 27:
                case 36:
                case 35:
                    // The clicked view's id tells the listener which button was pressed: details
                    // or share, edit or share, good or not good.
                    listener.onItemAction(ShareAdapter.this, getAdapterPosition(), v.getId());
                    break;
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus ends editing once Done is pressed; returning false leaves the
                // editor's own handling of the action in place.
                v.clearFocus();
                sendNote();
            }
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus any other way, such as tapping elsewhere, also reports the note.
            if (!hasFocus) {
                sendNote();
            }
        }

        private void sendNote() {
            if (listener != null) {
                // The listener gets the full current text each time, not just what changed.
                listener.onItemAction(ShareAdapter.this, getAdapterPosition(), noteView.getText().toString());
            }
        }
    }
}
