/*
 * Renders a settings list in which each ViewConfig row picks its own layout and binding through an
 * integer view type. getItemViewType reads the type from the item, onCreateViewHolder maps it to a
 * layout and hands the inflated view to the subclass's createViewHolder, and onBindViewHolder
 * fills the common types itself, passing every other type to bindItem. PrefViewHolder turns row
 * clicks, radio checks, spinner selections and finished seek-bar drags into onItemAction calls on
 * the single registered listener, with the adapter, the row position and a type-specific argument.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DimenUtil;
import app.font.FontProvider;
import app.lifecycle.TextDecoder;
import app.timing.ViewConfig;
import app.util.LocaleUtils;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * 偏好设置列表Adapter
 */
public abstract class PrefAdapter<VH extends PrefAdapter.PrefViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Single receiver for all row interactions. It is null until setOnItemActionListener is
     * called, and every holder callback checks for null, so events before then are dropped.
     */
    OnItemActionListener listener;

    /**
     * Rows in display order. The caller's list is kept by reference, so later changes to it show
     * up here and need the usual notify calls to refresh the view.
     */
    List<ViewConfig> items;

    public void setOnItemActionListener(OnItemActionListener l) {
        listener = l;
    }

    /**
     * The context argument is neither stored nor used; only the list is kept.
     */
    public PrefAdapter(Context c, List<ViewConfig> list) {
        items = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Starts from the generic item layout. The types listed below get fixed layouts, and any
        // other type, such as 0 or 31, goes to resolveLayout with this layout as its default.
        int layoutId = R.layout.item_pref_item;
        switch (viewType) {
            case 14:
                layoutId = R.layout.item_pref_drive_sync;
                break;
            // 下拉选择
            case 6:
            case 10:
                layoutId = R.layout.item_pref_drop_down;
                break;
            // 分割线
            case 7:
                layoutId = R.layout.item_pref_divider;
                break;
            // top padding
            case 8:
                layoutId = R.layout.item_pref_padding;
                break;
            // 版本号
            case 12:
                layoutId = R.layout.item_version;
                break;
            // 开关
            case 2:
                layoutId = R.layout.item_pref_switch;
                break;
            case 11:
                layoutId = R.layout.item_pref_instruction;
                break;
            case 20:
                layoutId = R.layout.common_training_top;
                break;
            case 21:
                layoutId = R.layout.item_setting_volume;
                break;
            case 22:
                layoutId = R.layout.item_setting_music;
                break;
            // 标题
            case 5:
                layoutId = R.layout.item_pref_category_title;
                break;
            case 19:
                layoutId = R.layout.item_pref_divider2;
                break;
            case 33:
                layoutId = R.layout.item_pref_divider3;
                break;
            default:
                layoutId = resolveLayout(viewType, layoutId);
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The subclass builds the holder. It should pass the same viewType on to PrefViewHolder,
        // because both binding and listener setup switch on that stored value.
        return createViewHolder(view, viewType);
    }

    /**
     * Builds the holder for a freshly inflated row; called once per created view, not per bind.
     */
    public abstract VH createViewHolder(View view, int viewType);

    /**
     * Binds every view type that onBindViewHolder does not handle in its own switch.
     */
    public abstract void bindItem(VH holder, ViewConfig item, int position);

    /**
     * Chooses the layout for types with no fixed layout in onCreateViewHolder; returning
     * defaultLayout keeps the generic item layout.
     */
    public abstract int resolveLayout(int viewType, int defaultLayout);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.getContext();
        ViewConfig item = items.get(position);
        // 设置每一行的高度
        int itemMinHeight = item.getHeight();
        // A height of 0 leaves the minimum height untouched. Any other value is in dp, e.g. 56 on
        // a screen with density 2 becomes a 112 px minimum.
        if (itemMinHeight != 0) {
            holder.itemView.setMinimumHeight(DimenUtil.dpToPx(holder.itemView.getContext(),itemMinHeight));
        }
        // 设置背景颜色
        Integer itemBackground = item.getBadge();
        // Three cases: null clears the background to transparent, 0 leaves the current background
        // as it is, and any other value is used as the color.
        if (itemBackground == null) {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        } else if (itemBackground != 0) {
            holder.itemView.setBackgroundColor(item.getBadge());
        }
        // Switches on the type stored when the holder was created. RecyclerView only reuses
        // holders of the same type, so this matches the item's type.
        int type = holder.viewType;
        switch (type) {
            case 14:
                int markerRes = item.getMarkerRes();
                // 设置图标
                int iconRes = item.getIconRes();
                // The icon's alpha comes from getRatio, so a ratio of 0.5 draws it
                // half-transparent; a resource id of 0 hides the icon instead.
                if (iconRes != 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(item.getRatio());
                    holder.iconView.setImageResource(iconRes);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                // marker
                if (markerRes != 0) {
                    holder.markerIcon.setImageResource(markerRes);
                    holder.markerIcon.setVisibility(View.VISIBLE);
                    // With a marker shown the title is limited to one line; without one it may
                    // wrap to three.
                    holder.titleView.setMaxLines(1);
                } else {
                    holder.markerIcon.setVisibility(View.GONE);
                    holder.titleView.setMaxLines(3);
                }
                holder.titleView.setText(item.getTitle());
                // Asks for a new layout because the maximum line count may have changed along with
                // the text.
                holder.titleView.requestLayout();
                // description
                CharSequence title = item.getDescription();
                // Unlike types 2, 6 and 10, an empty description also hides the view here, not
                // only a null one.
                if (!TextUtils.isEmpty(title)) {
                    holder.descriptionView.setText(title);
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
                // 右侧操作图标的动画
                Animation action = item.getAnimation();
                // An item animation is attached to the action icon. Without one, any animation
                // left on this recycled holder from an earlier row is cleared.
                if (action != null) {
                    holder.actionIcon.setAnimation(action);
                    holder.actionIcon.invalidate();
                } else {
                    holder.actionIcon.clearAnimation();
                }
                break;
            // Plain row: a title plus an optional icon, marker and action icon, each hidden when
            // its resource id is 0.
            case 0:
                holder.titleView.setText(item.getTitle());
                // 设置图标
                iconRes = item.getIconRes();
                if (iconRes != 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(item.getRatio());
                    holder.iconView.setImageResource(iconRes);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                // marker
                markerRes = item.getMarkerRes();
                if (markerRes != 0) {
                    holder.markerIcon.setImageResource(markerRes);
                    holder.markerIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.markerIcon.setVisibility(View.GONE);
                }
                // 操作图标
                int actionRes = item.getActionIconRes();
                if (actionRes != 0) {
                    holder.actionIcon.setImageResource(actionRes);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.actionIcon.setVisibility(View.GONE);
                }
                break;
            case 2:
                // 设置标题
                holder.titleView.setText(item.getTitle());
                // 设置开关状态
                holder.switchButton.setChecked(item.isChecked());
                // The track tint is applied only when the item supplies one.
                if (item.getTint() != null) {
                    holder.switchButton.setTrackTintList(item.getTint());
                }
                // 设置图标
                iconRes = item.getIconRes();
                if (iconRes != 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(item.getRatio());
                    holder.iconView.setImageResource(iconRes);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                // description
                if (holder.descriptionView == null) {
                    // Layouts without a description view end the binding here. Nothing follows the
                    // switch, so this return only skips the description step.
                    return;
                }
                // Only null hides the description; an empty string leaves an empty but visible
                // view.
                if (item.getDescription() != null) {
                    holder.descriptionView.setText(item.getDescription());
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
                break;
            case 6:
                // 标题
                holder.titleView.setText(item.getTitle());
                // 值
                CharSequence value = item.getValueText();
                // An empty or null value hides both the value text and the drop-down arrow.
                if (TextUtils.isEmpty(value)) {
                    holder.valueView.setVisibility(View.GONE);
                    holder.dropDownIcon.setVisibility(View.GONE);
                } else {
                    holder.valueView.setText(value);
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.dropDownIcon.setVisibility(View.VISIBLE);
                }
                // Sizes the value view from the width of the value's text. A null value is
                // measured as the text null, because String.valueOf turns it into that string.
                titleNeedWidth(holder.valueView, value, item.isWrapValue());
                // 图标
                iconRes = item.getIconRes();
                if (iconRes != 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(item.getRatio());
                    holder.iconView.setImageResource(iconRes);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                // description
                if (holder.descriptionView == null) {
                    return;
                }
                if (item.getDescription() != null) {
                    holder.descriptionView.setText(item.getDescription());
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
                break;
            case 22:
                // Shows the item's drawable in the image view. The small icon view is hidden when
                // no icon resource is set.
                holder.imageView.setImageDrawable(item.getIcon());
                if (item.getIconRes() == 0) {
                    holder.iconView.setVisibility(View.GONE);
                }
                break;
            case 21:
                // The seek-bar listener stays attached here. It reports only from
                // onStopTrackingTouch, which a programmatic setProgress does not trigger.
                holder.volumeBar.setProgress(item.getProgress());
                break;
            case 20:
                // The listener is detached while the saved choice is checked and attached again
                // afterwards, so restoring the choice during binding does not reach the item
                // listener as a change.
                holder.typeGroup.setOnCheckedChangeListener(null);
                holder.typeGroup.check(item.getCheckedId());
                holder.typeGroup.setOnCheckedChangeListener(holder);
                break;
            case 10:
                holder.titleView.setText(item.getTitle());
                // 值为空时显示备用值
                if (item.getValueText() != null && !item.getValueText().equals("")) {
                    holder.valueView.setText(item.getValueText());
                } else {
                    holder.valueView.setText(item.getHint());
                }
                // 图标
                iconRes = item.getIconRes();
                if (iconRes != 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(item.getRatio());
                    holder.iconView.setImageResource(iconRes);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                // Sizes the value view to the widest of all options rather than to the value now
                // shown.
                fitWidthToText(holder.valueView, item.getOptions());
                // description
                if (holder.descriptionView == null) {
                    return;
                }
                if (item.getDescription() != null) {
                    holder.descriptionView.setText(item.getDescription());
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
                break;
            case 7:
                // do nothing
                break;
            case 5:
                holder.titleView.setText(item.getTitle());
                break;
            // Types 7, 8, 19 and 33 show a fixed layout and bind no item data.
            case 8:
                break;
            case 12:
                holder.titleView.setText(item.getTitle());
                break;
            case 19:
            case 33:
                break;
            // Collapsible instruction row: title, value text, optional icon, optional subtitle and
            // a content block whose visibility follows the expanded flag.
            case 11:
                holder.titleView.setText(item.getTitle());
                holder.valueView.setText(item.getValueText());
                // 图标
                iconRes = item.getIconRes();
                // getWeight is used as the title text size, in sp as TextView.setTextSize(float)
                // takes it; 0 keeps the layout's size.
                float textSize = item.getWeight();
                if (iconRes != 0) {
                    holder.iconView.setImageResource(iconRes);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(item.getRatio());
                    // The holder view is shown and hidden together with the icon.
                    holder.holderView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.holderView.setVisibility(View.GONE);
                }
                if (textSize != 0) {
                    holder.titleView.setTextSize(textSize);
                }
                CharSequence sub = item.getSubtitle();
                // A null subtitle hides the action text; an empty one stays visible.
                if (sub == null) {
                    holder.actionView.setVisibility(View.GONE);
                } else {
                    holder.actionView.setText(sub);
                    holder.actionView.setVisibility(View.VISIBLE);
                }
                // The expanded state picks the fold icon and shows or hides the content block in
                // the same step.
                if (item.isExpanded()) {
                    holder.foldIcon.setImageResource(item.getExpandedIconRes());
                    holder.contentLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.foldIcon.setImageResource(item.getCollapsedIconRes());
                    holder.contentLayout.setVisibility(View.GONE);
                }
                break;
            // Every type not handled above, such as 31, is bound by the subclass.
            default:
                bindItem(holder, item, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each item supplies its own type, which drives both the layout choice and the binding branch.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    // 宽度取所有选项中最宽的文本，至少80dp
    private void fitWidthToText(TextView valueView, String[] values) {
        // Example at density 2: the 80dp floor is 160 px. Options measuring 120 and 190 px give
        // 190 px, options all narrower than 160 px give 160 px, and an empty array also gives 160
        // px.
        TextPaint paint = valueView.getPaint();
        float valueWidth = 0.0F;
        for (String value : values) {
            float width = paint.measureText(value);
            if (width > valueWidth) {
                valueWidth = width;
            }
        }
        int defaultWidth = DimenUtil.dpToPx(valueView.getContext(), 80);
        valueView.getLayoutParams().width = valueWidth > defaultWidth ? (int) valueWidth : defaultWidth;
    }

    // 默认宽度100dp，允许加宽且文本更长时改为自适应
    private void titleNeedWidth(TextView titleView, CharSequence value, boolean needLengthen) {
        // Example at density 2: the limit is 200 px. A value 260 px wide gets WRAP_CONTENT only
        // when needLengthen is true; otherwise, or when the text is 200 px or less, the width
        // stays fixed at 200 px.
        TextPaint textPaint = titleView.getPaint();
        float labelWidth = textPaint.measureText(String.valueOf(value));
        int maxWidth = DimenUtil.dpToPx(titleView.getContext(), 100);
        int minWidth;
        if (needLengthen && labelWidth > maxWidth) {
            minWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            minWidth = maxWidth;
        }
        titleView.getLayoutParams().width = minWidth;
    }

    /**
     * View holders
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView valueView;
        public final TextView actionView;

        public final ImageView actionIcon;
        public final ImageView markerIcon;
        public final SwitchCompat switchButton;
        public final TextView descriptionView;
        public final ImageView dropDownIcon;
        public final ImageView iconView;
        public final ImageView foldIcon;
        public final TextView distanceView;
        public final TextView calorieView;
        public final TextView distanceLabelView;
        public final View holderView;
        public final LinearLayout contentLayout;
        public final RadioGroup typeGroup;
        public final SeekBar volumeBar;
        public final ImageView imageView;

        /**
         * Looks up every known child id. Views missing from the inflated layout stay null, so each
         * binding branch touches only the views its type's layout provides.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            if (titleView != null) {
                // For types 6 and 10 the title uses the shared typeface. It is bold unless the
                // device language code equals the decoded value compared below.
                if (getItemViewType() == 6
                        || getItemViewType() == 10) {
                    // Logs the current language code after a decoded tag and prefix.
                    Log.i(TextDecoder.decode("EG8ZbR1uIA==","testflag"), TextDecoder.decode("MWEHZSRpDHcmbwtkA3JVIA==","testflag") + LocaleUtils.getLanguageCode(itemView.getContext()));
                    if (!LocaleUtils.getLanguageCode(itemView.getContext()).equals(TextDecoder.decode("Fm4=","testflag"))) {
                        titleView.setTypeface(FontProvider.getInstance().getTypeface(itemView.getContext()), Typeface.BOLD);
                    }else {
                        titleView.setTypeface(FontProvider.getInstance().getTypeface(itemView.getContext()));
                    }
                 }
            }
            valueView = itemView.findViewById(R.id.tv_value);
            if (valueView != null) {
                // Type 31 values use the shared typeface in its normal style.
                if (getItemViewType() == 31) {
                    valueView.setTypeface(FontProvider.getInstance().getTypeface(itemView.getContext()));
                }
            }
            holderView = itemView.findViewById(R.id.v_holder);
            actionView = itemView.findViewById(R.id.tv_action);
            contentLayout = itemView.findViewById(R.id.ll_content);
            actionIcon = itemView.findViewById(R.id.iv_action);
            markerIcon = itemView.findViewById(R.id.iv_marker);
            // 开关按钮
            switchButton = itemView.findViewById(R.id.sc_button);
            // A non-clickable switch lets taps reach the row, whose click handler reports the
            // state.
            if (switchButton != null) {
                // 不单独监听switch事件
                switchButton.setClickable(false);
            }
            descriptionView = itemView.findViewById(R.id.tv_description);
            iconView = itemView.findViewById(R.id.iv_icon);
            foldIcon = itemView.findViewById(R.id.iv_fold);
            distanceView = itemView.findViewById(R.id.data_distance);
            calorieView = itemView.findViewById(R.id.data_calorie);
            distanceLabelView = itemView.findViewById(R.id.tv_label_distance);
            dropDownIcon = itemView.findViewById(R.id.iv_drop_down);
            // 训练类型选择
            typeGroup = itemView.findViewById(R.id.rg_training_type);
            volumeBar = itemView.findViewById(R.id.sb_volume);
            imageView = itemView.findViewById(R.id.iv_img);
        }
    }


    /**
     * Non-static, so its callbacks can reach the adapter's listener and pass PrefAdapter.this as
     * the adapter.
     */
    public class PrefViewHolder extends ItemViewHolder
            implements View.OnClickListener, AdapterView.OnItemSelectedListener,
            RadioGroup.OnCheckedChangeListener,
            SeekBar.OnSeekBarChangeListener {

        /**
         * The type given at creation; onBindViewHolder switches on this value.
         */
        final int viewType;

        public PrefViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            // Registers only the listeners each type needs: a whole-row click for most types, the
            // content block as well for 11, the content block and action icon for 14, check
            // changes for 20 and seek-bar events for 21. Any other type gets no listener here.
            switch (viewType) {
                case 0:
                case 2:
                case 5:
                case 6:
                case 10:
                case 12:
                case 22:
                    itemView.setOnClickListener(this);
                    break;
                case 11:
                    contentLayout.setOnClickListener(this);
                    itemView.setOnClickListener(this);
                    break;
                case 14:
                    itemView.setOnClickListener(this);
                    contentLayout.setOnClickListener(this);
                    actionIcon.setOnClickListener(this);
                    break;
                case 20:
                    typeGroup.setOnCheckedChangeListener(this);
                    break;
                case 21:
                    volumeBar.setOnSeekBarChangeListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            // Each type passes its own third argument: the switch state, null, the value view, the
            // clicked child view or the image view.
            switch (getItemViewType()) {
                case 2:
                    // The switch is not clickable, so the tap does not toggle it first; the state
                    // sent is the one currently shown.
                    listener.onItemAction(PrefAdapter.this, getAdapterPosition(),
                            switchButton.isChecked());
                    break;
                case 0:
                case 5:
                case 6:
                case 12:
                    listener.onItemAction(PrefAdapter.this, getAdapterPosition(), null);
                    break;
                case 10:
                    listener.onItemAction(PrefAdapter.this, getAdapterPosition(), valueView);
                    break;
                case 11:
                    // A row tap sends null and a tap on the content block sends that layout, so
                    // the listener can tell them apart.
                    if (v == itemView) {
                        listener.onItemAction(PrefAdapter.this, getAdapterPosition(), null);
                    } else {
                        listener.onItemAction(PrefAdapter.this, getAdapterPosition(), contentLayout);
                    }
                    break;
                case 14:
                    if (v == itemView) {
                        listener.onItemAction(PrefAdapter.this, getAdapterPosition(), null);
                    } else {
                        // Here v is either the content block or the action icon.
                        listener.onItemAction(PrefAdapter.this, getAdapterPosition(), v);
                    }
                    break;
                case 22:
                    listener.onItemAction(PrefAdapter.this, getAdapterPosition(), imageView);
                    break;
            }
        }

        /**
         * Sends the selected index as the argument.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                listener.onItemAction(PrefAdapter.this, getAdapterPosition(), position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (listener != null) {
                listener.onItemAction(PrefAdapter.this, getAdapterPosition(), null);
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Passes the checked RadioButton id; the bind step detaches this listener while it
            // restores a saved id.
            if (listener != null) {
                listener.onItemAction(PrefAdapter.this, getAdapterPosition(), checkedId);
            }
        }

        /**
         * Intermediate drag values are not reported.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Reports once per drag, with the final progress.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onItemAction(PrefAdapter.this, getAdapterPosition(), seekBar.getProgress());
            }
        }
    }
}
