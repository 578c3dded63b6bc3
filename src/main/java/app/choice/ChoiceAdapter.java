/*
 * Binds a picker dialog's text items to RecyclerView rows, each holding a label and a radio button
 * or check box. Binding reads everything from the dialog's builder (items, disabled indices,
 * selected index, tint, typeface, item ids) and from the dialog's list type and selected set, so a
 * rebind always reflects their current state. Taps, and long presses when the builder has a
 * long-click callback, pass through the ViewHolder to the single ItemClickListener given to
 * setListener. Binding may also reorder a row's two children so the compound button sits on the
 * side that matches the item gravity and layout direction.
 */
package app.choice;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tint.TintHelper;
import app.uihelper.ChoiceUtils;

import java.util.ArrayList;

class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ViewHolder> {
    private final PickerDialog dialog;
    private final ItemGravity itemGravity;
    private final int itemLayoutRes;
    /**
     * Null until setListener is called, and clicks are dropped while it is null.
     */
    private ItemClickListener listener;

    /**
     * Looks up the checkable and the label once per inflated row. It attaches the long-click
     * handler only if the builder's longClickCallback is set when the holder is created, so
     * setting that callback later does not affect existing holders.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ChoiceAdapter adapter;
        final CompoundButton checkable;
        final TextView label;

        ViewHolder(View itemView, ChoiceAdapter adapter) {
            super(itemView);
            this.checkable = (CompoundButton) itemView.findViewById(ItemViewIds.checkable);
            this.label = (TextView) itemView.findViewById(ItemViewIds.label);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            if (adapter.dialog.builder.longClickCallback != null) {
                itemView.setOnLongClickListener(this);
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // getAdapterPosition returns -1 once the holder no longer maps to a position, for
            // example while its row is being removed.
            if (this.adapter.listener == null || getAdapterPosition() == -1) {
                return;
            }
            // The text is null when the builder has no items or the position is past the end of
            // the list, so the listener must accept a null text.
            CharSequence charSequence = (this.adapter.dialog.builder.items == null || getAdapterPosition() >= this.adapter.dialog.builder.items.size()) ? null : this.adapter.dialog.builder.items.get(getAdapterPosition());
            ItemClickListener itemClickListener = this.adapter.listener;
            PickerDialog pickerDialog = this.adapter.dialog;
            int adapterPosition = getAdapterPosition();
            itemClickListener.onItemClick(pickerDialog, view, adapterPosition, charSequence, false);
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View view) {
            if (this.adapter.listener == null || getAdapterPosition() == -1) {
                return false;
            }
            CharSequence charSequence = (this.adapter.dialog.builder.items == null || getAdapterPosition() >= this.adapter.dialog.builder.items.size()) ? null : this.adapter.dialog.builder.items.get(getAdapterPosition());
            ItemClickListener itemClickListener = this.adapter.listener;
            PickerDialog pickerDialog = this.adapter.dialog;
            int adapterPosition = getAdapterPosition();
            // The listener's boolean becomes the long-click result, which tells the view whether
            // the press was consumed.
            return itemClickListener.onItemClick(pickerDialog, view, adapterPosition, charSequence, true);
        }
    }

    /**
     * One callback serves both gestures, and longPress tells them apart.
     */
    interface ItemClickListener {
        boolean onItemClick(PickerDialog pickerDialog, View view, int position, CharSequence charSequence, boolean longPress);
    }

    ChoiceAdapter(PickerDialog dialog, int itemLayoutRes) {
        this.dialog = dialog;
        this.itemLayoutRes = itemLayoutRes;
        // Gravity is copied once here, so a later change to the builder's itemsGravity does not
        // reach this adapter.
        this.itemGravity = dialog.builder.itemsGravity;
    }

    @TargetApi(17)
    private boolean isRtlLayout() {
        // The layout direction is only available from API 17. Older devices are treated as
        // left-to-right, and a value of 1 is the RTL direction.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 17) {
            return false;
        }
        return this.dialog.getBuilder().getContext().getResources().getConfiguration().getLayoutDirection() == 1;
    }

    // Moves the compound button to the side that matches the item gravity and layout direction.
    @TargetApi(17)
    private void arrangeChildren(ViewGroup viewGroup) {
        LinearLayout linearLayout = (LinearLayout) viewGroup;
        // 16 is Gravity.CENTER_VERTICAL, so the row is vertically centred and aligned horizontally
        // by the item gravity.
        linearLayout.setGravity(this.itemGravity.getGravityInt() | 16);
        TextView textView;
        // Only rows with exactly two children are rearranged. Each branch checks where the button
        // currently sits, so rebinding a recycled row that was already arranged changes nothing.
        if (viewGroup.getChildCount() == 2) {
            // END gravity in left-to-right layout with the button first: the text is moved before
            // the button. Its left and right paddings are swapped so the gap still faces the
            // button; for example, left 16 and right 0 become left 0 and right 16.
            if (this.itemGravity == ItemGravity.END && !isRtlLayout() && (viewGroup.getChildAt(0) instanceof CompoundButton)) {
                CompoundButton compoundButton = (CompoundButton) viewGroup.getChildAt(0);
                viewGroup.removeView(compoundButton);
                TextView textView2 = (TextView) viewGroup.getChildAt(0);
                viewGroup.removeView(textView2);
                textView2.setPadding(textView2.getPaddingRight(), textView2.getPaddingTop(), textView2.getPaddingLeft(), textView2.getPaddingBottom());
                viewGroup.addView(textView2);
                viewGroup.addView(compoundButton);
                return;
            }
            // START gravity in right-to-left layout with the button last: the button is moved back
            // to index 0, ahead of the text.
            if (this.itemGravity == ItemGravity.START && isRtlLayout() && (viewGroup.getChildAt(1) instanceof CompoundButton)) {
                CompoundButton compoundButton2 = (CompoundButton) viewGroup.getChildAt(1);
                viewGroup.removeView(compoundButton2);
                textView = (TextView) viewGroup.getChildAt(0);
                viewGroup.removeView(textView);
                textView.setPadding(textView.getPaddingRight(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
                viewGroup.addView(compoundButton2);
                viewGroup.addView(textView);
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder holder, int index) {
        View view = holder.itemView;
        // A disabled row gets its text colour's alpha scaled by a factor of 0.4, and the whole row
        // is disabled so it ignores taps.
        boolean isDisabled = ChoiceUtils.contains(index, this.dialog.builder.disabledIndices);
        int textColor = this.dialog.builder.itemColor;
        if (isDisabled) {
            textColor = ChoiceUtils.adjustAlpha(textColor, 0.4f);
        }
        holder.itemView.setEnabled(!isDisabled);
        // The casts assume a SINGLE layout holds a RadioButton and a MULTI layout holds a
        // CheckBox. Any other list type binds no checked state.
        switch (this.dialog.listType) {
            case SINGLE:
                RadioButton radioButton = (RadioButton) holder.checkable;
                PickerDialog pickerDialog = this.dialog;
                boolean z = pickerDialog.builder.selectedIndex == index;
                // A tint list, when present, takes precedence over the single tint colour.
                ColorStateList colorStateList = pickerDialog.builder.choiceTintList;
                if (colorStateList != null) {
                    TintHelper.setTint(radioButton, colorStateList);
                } else {
                    TintHelper.setTint(radioButton, pickerDialog.builder.choiceTint);
                }
                radioButton.setChecked(z);
                radioButton.setEnabled(true ^ isDisabled);
                break;
            case MULTI:
                CheckBox checkBox = (CheckBox) holder.checkable;
                boolean isSelected = this.dialog.selectedIndices.contains(index);
                PickerDialog pickerDialog2 = this.dialog;
                ColorStateList colorStateList2 = pickerDialog2.builder.choiceTintList;
                if (colorStateList2 != null) {
                    TintHelper.setTint(checkBox, colorStateList2);
                } else {
                    TintHelper.setTint(checkBox, pickerDialog2.builder.choiceTint);
                }
                checkBox.setChecked(isSelected);
                checkBox.setEnabled(!isDisabled);
                break;
            default:
                break;
        }
        // No null guard is needed here because getItemCount reports 0 when items is null, so no
        // bind happens in that case.
        holder.label.setText(this.dialog.builder.items.get(index));
        holder.label.setTextColor(textColor);
        PickerDialog pickerDialog3 = this.dialog;
        pickerDialog3.setTypeface(holder.label, pickerDialog3.builder.itemTypeface);
        ViewGroup viewGroup = (ViewGroup) view;
        arrangeChildren(viewGroup);
        // When ids are supplied, rows beyond the end of the array get -1. This stops a recycled
        // row from keeping an id that belonged to an earlier position. When no array is supplied,
        // the view id is left alone.
        int[] ids = this.dialog.builder.itemIds;
        if (ids != null) {
            if (index < ids.length) {
                view.setId(ids[index]);
            } else {
                view.setId(-1);
            }
        }
        // Runs after arrangeChildren, so the compound button's background is cleared on API 21+ on
        // whichever side it ended up.
        if (Build.VERSION.SDK_INT >= 21 && viewGroup.getChildCount() == 2) {
            if (viewGroup.getChildAt(0) instanceof CompoundButton) {
                viewGroup.getChildAt(0).setBackground(null);
            } else if (viewGroup.getChildAt(1) instanceof CompoundButton) {
                viewGroup.getChildAt(1).setBackground(null);
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutRes, parent, false);
        // The row background comes from the dialog's item selector and is set once per inflated
        // view, not on every bind.
        ChoiceUtils.setBackground(view, this.dialog.getItemSelector());
        return new ViewHolder(view, this);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Null items count as an empty list.
        ArrayList<CharSequence> arrayList = this.dialog.builder.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    void setListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }
}
