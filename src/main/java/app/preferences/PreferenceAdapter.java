/*
 * Shows a list of ItemState rows as a RecyclerView settings screen, picking a layout for each row
 * from the item's mode. getItemViewType returns item.getMode(), and onCreateViewHolder maps that
 * number to a layout. The holder constructor looks up its views by id and attaches click listeners
 * for some types, then onBindViewHolder switches on the holder's stored viewType to fill text,
 * icons and visibility. Taps and spinner selections go back through the holder to the one
 * OnItemActionListener given to setListener, with the adapter position and a value that depends on
 * the type. The adapter keeps the caller's list reference rather than a copy, so edits to that
 * list must be followed by RecyclerView's notify calls.
 */
package app.preferences;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.TextDecoder;
import app.media.WeakRunnable;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.steps2.AppPromo;
import app.steps2.ItemState;
import app.steps2.ReportType;
import app.ui.SpanBuilder;
import app.util.DimenUtil;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class PreferenceAdapter extends RecyclerView.Adapter<PreferenceAdapter.PreferenceViewHolder> {
    Context context;
    List<ItemState> items;
    OnItemActionListener listener;
    /**
     * Pixel size of R.dimen.cm_sp_13, set once in the constructor. It is used as both width and
     * height of the smile image in the instruction item's feedback text.
     */
    private final int iconSizePx;
    /**
     * Theme drawable resource resolved in the constructor. A value of 0 means none was found, and
     * the instruction item then gets no foreground.
     */
    int selectedBackgroundRes = 0;

    public PreferenceAdapter(Context context, List<ItemState> list) {
        this.context = context;
        this.items = list;
        // A fresh TypedValue has resourceId 0. The check below can then tell whether the first
        // lookup found anything.
        TypedValue ta = new TypedValue();
        // The borderless ripple attribute is only looked up on API 21 and above. On older versions
        // resourceId stays 0, so the plain selectable background is used.
        if (Build.VERSION.SDK_INT >= 21) {
           this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ta, true);
        }
        if (ta.resourceId == 0) {
           this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ta, true);
        }
        selectedBackgroundRes = ta.resourceId;
        iconSizePx = context.getResources().getDimensionPixelSize(R.dimen.cm_sp_13);
    }

    /**
     * The view type is the item's mode. Holders are created and bound by this number, so a mode
     * change needs a rebind to take effect.
     */
    public int getItemViewType(int i) {
        return this.items.get(i).getMode();
    }

    /**
     * Maps the view type to a layout. Type 0 and any unlisted number fall to item_pref_item. Types
     * 6 and 10 share the drop-down layout but are bound and clicked differently. For an unlisted
     * type, onBindViewHolder fills nothing and the constructor adds no click listener.
     */
    public PreferenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       int layout;
        switch (viewType) {
            case 0 :
            default :
                layout = R.layout.item_pref_item;
                break;
            case 2 :
                layout = R.layout.item_pref_switch;
                break;
            case 5 :
               layout = R.layout.item_pref_category_title;
               break;
            case 6 :
            case 10 :
               layout = R.layout.item_pref_drop_down;
                break;
            case 7 :
               layout = R.layout.item_pref_divider;
                break;
            case 8 :
               layout = R.layout.item_pref_padding;
                break;
            case 12 :
               layout = R.layout.item_version;
                break;
            case 14 :
               layout = R.layout.item_pref_drive_sync;
                break;
            case 15 :
               layout = R.layout.item_pref_divider2;
                break;
            case 16 :
               layout = R.layout.item_inner_ad_layout;
                break;
            case 11 :
               layout = R.layout.item_pref_instruction;
                break;
            case 31 :
               layout = R.layout.item_plan_trial2;
                break;
            case 32 :
               layout = R.layout.item_pref_divider4;
                break;
            case 33 :
               layout = R.layout.layout_still_have_problem;
                break;
            case 34 :
               layout = R.layout.layout_sorrry_for_not_meet_your_exception;
                break;
            case 35 :
               layout = R.layout.layout_new_version_update;
                break;

        }
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's root params are resolved against it.
        return new PreferenceViewHolder(LayoutInflater.from(this.context).inflate(layout, viewGroup, false), viewType);
    }

    /**
     * Holders are recycled, so most branches set visibility both ways (0 is View.VISIBLE, 8 is
     * View.GONE) so that no state leaks from an earlier item. A getProgress of 0 leaves the
     * container background as it was.
     */
    public void onBindViewHolder(PreferenceViewHolder holder, int index) {
        ItemState item = this.items.get(index);
        switch (holder.viewType) {
            case 0:
            {
                // Compares the gravity value with the enum ordinal, so the order of ReportType
                // matters. markOnce is called on every bind of such a row, including rebinds after
                // scrolling.
                if (item.getGravity() == ReportType.REPORTED.ordinal()) {
                    ShowOnceTracker.markOnce(this.context, AdPlacement.SETTINGS, AdSlot.ITEM_SHOWN);
                }
                // Rows that are not dirty are reset to color 0 (transparent), so a recycled holder
                // does not keep the highlight.
                if (item.isDirty()) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.setting_item_highlight));
                } else {
                    holder.itemView.setBackgroundColor(0);
                }
                holder.titleView.setText(item.getTitle());

                int icon = item.getIconRes();
                if (icon != 0) {
                   holder.iconView.setVisibility(0);
                   holder.iconView.setImageResource(icon);
                } else {
                   holder.iconView.setVisibility(8);
                }

                // For this type, getHeight and getWidth carry drawable resource ids for the marker
                // and action icons. A value of 0 hides that icon.
                int marker = item.getHeight();
                if (marker != 0) {
                   holder.markerIcon.setImageResource(marker);
                   holder.markerIcon.setVisibility(0);
                } else {
                   holder.markerIcon.setVisibility(8);
                }

                int action = item.getWidth();
                if (action != 0) {
                   holder.actionIcon.setImageResource(action);
                   holder.actionIcon.setVisibility(0);
                } else {
                   holder.actionIcon.setVisibility(8);
                }

                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }
            }
                break;
            case 2:
            {
                holder.titleView.setText(item.getTitle());
                // The switch only mirrors isLocked(). The constructor makes it non-clickable, so
                // toggling it means updating the item and rebinding after the listener call.
                holder.switchButton.setChecked(item.isLocked());

                int icon = item.getIconRes();
                if (icon != 0) {
                   holder.iconView.setVisibility(0);
                   holder.iconView.setImageResource(icon);
                } else {
                   holder.iconView.setVisibility(8);
                }

                if (holder.descriptionView != null) {
                    // Only null hides the description here. An empty hint still shows an empty
                    // description view, unlike types 6 and 14, which use isEmpty.
                    if (item.getHint() != null) {
                       holder.descriptionView.setText(item.getHint());
                       holder.descriptionView.setVisibility(0);
                    } else {
                       holder.descriptionView.setVisibility(8);
                    }
                }

                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }
            }
                break;
            case 5:
            case 12:
                // The category title and version rows only need their title. The version row's
                // clicks skip the debounce in onClick.
                holder.titleView.setText(item.getTitle());
                break;
            case 6:
            {
                holder.titleView.setText(item.getTitle());
                // TextUtils.isEmpty covers both null and "". Either one hides the value text and
                // the drop-down arrow together.
                if (TextUtils.isEmpty(item.getSubtitle())) {
                   holder.valueView.setVisibility(8);
                   holder.dropDownIcon.setVisibility(8);
                } else {
                   holder.valueView.setVisibility(0);
                   holder.dropDownIcon.setVisibility(0);
                   holder.valueView.setText(item.getSubtitle());
                }

                int icon = item.getIconRes();
                if (icon != 0) {
                   holder.iconView.setVisibility(0);
                   holder.iconView.setImageResource(icon);
                } else {
                   holder.iconView.setVisibility(8);
                }

                // This layout may lack tv_description, and the constructor then stores null, so
                // the view is checked before use.
                if (holder.descriptionView != null) {
                    if (!TextUtils.isEmpty(item.getHint())) {
                       holder.descriptionView.setText(item.getHint());
                       holder.descriptionView.setVisibility(0);
                    } else {
                       holder.descriptionView.setVisibility(8);
                    }
                }

                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }
            }
                break;
            case 10:
            {
                holder.titleView.setText(item.getTitle());
                // If the subtitle is null or empty, the selected choice is shown instead.
                if (item.getSubtitle() == null || item.getSubtitle().equals("")) {
                   holder.valueView.setText(item.selectedText());
                } else {
                   holder.valueView.setText(item.getSubtitle());
                }

                int icon = item.getIconRes();
                if (icon != 0) {
                   holder.iconView.setVisibility(0);
                   holder.iconView.setImageResource(icon);
                } else {
                   holder.iconView.setVisibility(8);
                }

                // Sets the value view's width to fit the widest choice, so switching choices does
                // not change the row's width.
                adjustWidthToText(holder.valueView, item.getChoices());
                if (holder.descriptionView != null) {
                    if (item.getHint() != null) {
                       holder.descriptionView.setText(item.getHint());
                       holder.descriptionView.setVisibility(0);
                    } else {
                       holder.descriptionView.setVisibility(8);
                    }
                }

                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }
            }
                break;
            case 14:
            {
                holder.titleView.setText(item.getTitle());
                // For this type, getHeight acts as a flag for the second action icon rather than
                // as the marker image, and markerIcon is always hidden.
                int marker = item.getHeight();
                int icon = item.getIconRes();
                if (icon != 0) {
                   holder.iconView.setVisibility(0);
                   holder.iconView.setImageResource(icon);
                } else {
                   holder.iconView.setVisibility(8);
                }

                // The second action icon only shows for a marked item that is not animating
                Animation animation = item.getAnimation();
                // Example: marker set and no animation gives a second icon with a 6dp end margin
                // on actionIcon. Marker set but an animation running gives no second icon and a
                // 12dp margin.
                boolean showSecondAction = marker != 0 && animation == null;
                ViewGroup.LayoutParams layoutParams = holder.actionIcon.getLayoutParams();
                // The margin is only changed when the parent gives margin params; other params
                // leave the margin as it is.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(DimenUtil.dpToPx(this.context, showSecondAction ? 6.0F : 12.0F));
                }
                holder.actionIcon2.setVisibility(showSecondAction ? 0 : 8);
                holder.markerIcon.setVisibility(8);

                CharSequence description = item.getHint();
                if (!TextUtils.isEmpty(description)) {
                   // descriptionView is used without a null check here, so the drive-sync layout
                   // must contain tv_description.
                   holder.descriptionView.setText(description);
                   holder.descriptionView.setVisibility(0);
                } else {
                   holder.descriptionView.setVisibility(8);
                }

                // clearAnimation on the other path stops an animation left from an earlier item
                // bound to this holder.
                if (animation != null) {
                   holder.actionIcon.setAnimation(animation);
                   holder.actionIcon.invalidate();
                } else {
                   holder.actionIcon.clearAnimation();
                }

                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }
            }
                break;
            case 31:
            {
                holder.titleView.setText(item.getTitle());
                Object tag = item.getTag();
                // With a WeakRunnable tag, the runnable is aimed at valueView and run now. The
                // break then leaves the switch, so the subtitle below is not applied.
                if (tag instanceof WeakRunnable) {
                    WeakRunnable r = (WeakRunnable) tag;
                    r.setTarget(holder.valueView);
                    r.run();
                    break;
                }
                CharSequence subtitle = item.getSubtitle();
                // A reference comparison. Equal text held in a different object is still set
                // again, and only the identical object is skipped.
                if (holder.valueView.getText() != subtitle) {
                   holder.valueView.setText(subtitle);
                }
            }
                break;
            case 16:
                // If the tag is not an AppPromo, this row's views are left unchanged from their
                // last bind.
                if (item.getTag() instanceof AppPromo) {
                    AppPromo promo = (AppPromo) item.getTag();
                    // When the promo is enabled the fixed coach drawable is shown, and loadImage
                    // is not called.
                    if (promo.enabled) {
                       holder.iconView.setImageResource(R.drawable.coach);
                    } else {
                       promo.loadImage(holder.iconView);
                    }

                    if (!TextUtils.isEmpty(promo.description)) {
                       holder.titleView.setText(promo.description);
                       holder.titleView.setVisibility(0);
                    } else {
                       holder.titleView.setVisibility(8);
                    }

                    // descriptionView is used without a null check, so the inner ad layout must
                    // contain tv_description.
                    holder.descriptionView.setText(promo.actionText);
                    if (item.getProgress() != 0 && holder.containerView != null) {
                       holder.containerView.setBackgroundResource(item.getProgress());
                    }
                }
                break;
            case 11:
            {
                holder.titleView.setText(item.getTitle());
                holder.valueView.setText(item.getSubtitle());

                int icon = item.getIconRes();
                if (icon != 0) {
                   holder.iconView.setImageResource(icon);
                   holder.iconView.setVisibility(0);
                   // holderView follows the icon, so the space next to it collapses along with the
                   // icon.
                   holder.holderView.setVisibility(0);
                } else {
                   holder.iconView.setVisibility(8);
                   holder.holderView.setVisibility(8);
                }

                CharSequence caption = item.getCaption();
                // Only null hides the action text. An empty caption leaves an empty but visible
                // view.
                if (caption == null) {
                   holder.actionTextView.setVisibility(8);
                } else {
                   holder.actionTextView.setText(caption);
                   holder.actionTextView.setVisibility(0);
                }

                // Handle expanded state (visible)
                if (item.isVisible()) {
                   // getOffsetX and getOffsetY carry the fold icon's resource ids for the expanded
                   // and collapsed states.
                   holder.foldIcon.setImageResource(item.getOffsetX());
                   holder.contentLayout.setVisibility(0);

                   // Handle feedback priority logic
                   holder.helpfulLayout.setVisibility(View.GONE);
                   holder.yesLayout.setVisibility(View.GONE);
                   holder.noLayout.setVisibility(View.GONE);
                   holder.completeLayout.setVisibility(View.GONE);

                    switch (item.priority) {
                    case 0:
                        holder.helpfulLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.yesLayout.setVisibility(View.VISIBLE);
                        // The yes text gets a leading space, and SpanBuilder receives offset 0 and
                        // a square image of iconSizePx.
                        String yesText = context.getString(2131886864);
                        CharSequence yesSpan =
                            SpanBuilder.withImage(context, " " + yesText,
                                                     R.drawable.png_smile,
                                                     0, iconSizePx, iconSizePx);
                        holder.yesFeedbackView.setText(yesSpan);
                        break;
                    case 2:
                        holder.noLayout.setVisibility(View.VISIBLE);
                        // The radios are cleared on every bind, so a choice is not kept when the
                        // row is rebound or recycled.
                        holder.radioOne.setChecked(false);
                        holder.radioTwo.setChecked(false);
                        holder.radioThree.setChecked(false);
                        StringBuilder sb = new StringBuilder();
                        // The title is two string resources joined by whatever TextDecoder.decode
                        // returns for its arguments.
                        sb.append(context.getString(2131886396)).append(TextDecoder.decode("UiA=", "testflag"));
                        sb.append(context.getString(2131886231));
                        holder.noTitleView.setText(sb);
                        break;
                    case 3:
                        holder.completeLayout.setVisibility(View.VISIBLE);
                        String cpText = context.getString(2131886864);
                        // Unlike priority 1, the text gets three trailing spaces, and SpanBuilder
                        // receives cpText.length() instead of 0.
                        CharSequence cpBuilder = SpanBuilder.withImage(context, cpText + "   ",
                                                     R.drawable.png_smile, cpText.length(),
                                                     iconSizePx, iconSizePx);
                        holder.completeTitleView.setText(cpBuilder);
                        break;
                    }
                }
                else {
                   holder.foldIcon.setImageResource(item.getOffsetY());
                   holder.contentLayout.setVisibility(View.GONE);
                   holder.helpfulLayout.setVisibility(View.GONE);
                   holder.yesLayout.setVisibility(View.GONE);
                   holder.noLayout.setVisibility(View.GONE);
                   holder.completeLayout.setVisibility(View.GONE);
                }

                // View.setForeground only exists from API 23, so older versions keep the layout's
                // own foreground.
                if (Build.VERSION.SDK_INT >= 23) {
                    // The foreground is set only when the item is flagged and a theme drawable was
                    // resolved. Otherwise it is cleared, which also resets recycled holders.
                    if (!item.flagged(null) || this.selectedBackgroundRes == 0) {
                       holder.contentLayout.setForeground(null);
                    } else {
                       holder.contentLayout.setForeground(
                           ContextCompat.getDrawable(this.context, this.selectedBackgroundRes));
                    }
                }

                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }
            }
                break;
            case 33:
                // This row only takes a background. Its clicks come from tv_content alone, which
                // the constructor registers.
                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }
                break;
            case 34:
            {
                if (item.getProgress() != 0 && holder.containerView != null) {
                   holder.containerView.setBackgroundResource(item.getProgress());
                }

                // Fills a format string with a second string resource, using the view's own
                // context for the lookup.
                if (holder.descView != null) {
                    Context context = holder.descView.getContext();
                    String argText = context.getString(2131886327);
                    holder.descView.setText(
                        context.getString(2131886556, argText));
                }
                break;
            }
            case 35:
            {
                // Unlike the other types, this one puts the background on the whole row instead of
                // on ll_item.
                if (item.getProgress() != 0 && holder.itemView != null) {
                    holder.itemView.setBackgroundResource(item.getProgress());
                }
            }
                break;
        }
    }

    /**
     * Widest measured choice, with a floor of 80dp. Example: choices of 120px and 250px at density
     * 2 (80dp = 160px) give 250. Choices no wider than 160px give 160. An empty array gives the
     * floor, and choices must not be null.
     */
    private void adjustWidthToText(TextView textView, String[] choices) {
        TextPaint paint = textView.getPaint();
        float maxTextWidth = 0f;
        for (String choice : choices) {
            float textWidth = paint.measureText(choice);
            if (textWidth > maxTextWidth) {
                maxTextWidth = textWidth;
            }
        }
        Context context = textView.getContext();
        int maxTextWidthDP = DimenUtil.dpToPx(context, 80.0F);
        if (maxTextWidthDP < maxTextWidth) {
            // The cast drops any fraction, so 250.7px becomes a width of 250.
            maxTextWidthDP = (int) maxTextWidth;
        }
        // Changes the existing LayoutParams object in place without calling setLayoutParams.
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = maxTextWidthDP;
    }

    /**
     * One listener for all rows. Passing null stops callbacks, because every call site in the
     * holder checks for null first.
     */
    public void setListener(OnItemActionListener onItemActionListener) {
        this.listener = onItemActionListener;
    }

    /**
     * Size of the caller's list, read on each call, so it reflects later edits once notify is
     * called.
     */
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Receives taps on the row and its sub-views, and AdapterView selections, and turns them into
     * OnItemActionListener calls. It only gets selections if some AdapterView is given this holder
     * as its listener; the constructor does not do that.
     */
    class PreferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener {
        TextView actionTextView;
        ImageView actionIcon;
        ImageView actionIcon2;
        ConstraintLayout completeLayout;
        TextView completeTitleView;
        View containerView;
        TextView calorieView;
        ImageView dropDownIcon;
        TextView contentView;
        LinearLayout contentLayout;
        TextView descView;
        TextView distanceView;
        TextView descriptionView;
        TextView distanceLabelView;
        ImageView foldIcon;
        ConstraintLayout helpfulLayout;
        View holderView;
        ImageView iconView;
        /**
         * Time of the last accepted click, kept per holder. The one-second debounce therefore
         * applies per row view, and it carries over when the holder is reused for another item.
         */
        private long lastClickTime = 0;
        ImageView markerIcon;
        ConstraintLayout noLayout;
        TextView noTitleView;
        RadioButton radioOne;
        RadioButton radioThree;
        RadioButton radioTwo;
        SwitchCompat switchButton;
        TextView titleView;
        TextView valueView;
        TextView walkingTimeView;
        TextView yesFeedbackView;
        ConstraintLayout yesLayout;
        TextView yesView;
        TextView noView;

        /**
         * Type this holder was created with. It selects both the bind branch and the click
         * handling.
         */
        int viewType;

        /**
         * Reports the selected index as an Integer value. getAdapterPosition can be
         * RecyclerView.NO_POSITION while the holder is being removed.
         */
        public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
            if (PreferenceAdapter.this.listener != null) {
                PreferenceAdapter.this.listener.onItemAction(PreferenceAdapter.this, getAdapterPosition(), Integer.valueOf(index));
            }
        }

        /**
         * A null value tells the listener that the selection was cleared.
         */
        public void onNothingSelected(AdapterView<?> adapterView) {
            if (PreferenceAdapter.this.listener != null) {
                PreferenceAdapter.this.listener.onItemAction(PreferenceAdapter.this, getAdapterPosition(), null);
            }
        }

        /**
         * Looks up every id for every type. Ids missing from the inflated layout stay null, which
         * is why some bind paths check descriptionView, containerView and descView.
         */
        PreferenceViewHolder(View viewItem, int viewType) {
            super(viewItem);
            this.viewType = viewType;
            this.containerView = viewItem.findViewById(R.id.ll_item);
            this.titleView = (TextView) viewItem.findViewById(R.id.tv_title);
            this.valueView = (TextView) viewItem.findViewById(R.id.tv_value);
            this.holderView = viewItem.findViewById(R.id.v_holder);
            this.actionTextView = (TextView) viewItem.findViewById(R.id.tv_action);
            this.contentLayout = (LinearLayout) viewItem.findViewById(R.id.ll_content);
            this.actionIcon = (ImageView) viewItem.findViewById(R.id.iv_action);
            this.actionIcon2 = (ImageView) viewItem.findViewById(R.id.iv_action2);
            this.markerIcon = (ImageView) viewItem.findViewById(R.id.iv_marker);
            this.switchButton = (SwitchCompat) viewItem.findViewById(R.id.sc_button);
            if (this.switchButton != null) {
               // With the switch not clickable, taps go to the row, and onClick reports the
               // switch's current state.
               this.switchButton.setClickable(false);
            }

            this.descriptionView = (TextView) viewItem.findViewById(R.id.tv_description);
            this.iconView = (ImageView) viewItem.findViewById(R.id.iv_icon);
            this.foldIcon = (ImageView) viewItem.findViewById(R.id.iv_fold);
            this.distanceView = (TextView) viewItem.findViewById(R.id.data_distance);
            this.calorieView = (TextView) viewItem.findViewById(R.id.data_calorie);
            this.walkingTimeView = (TextView) viewItem.findViewById(R.id.data_walking_time);
            this.distanceLabelView = (TextView) viewItem.findViewById(R.id.tv_label_distance);
            this.dropDownIcon = (ImageView) viewItem.findViewById(R.id.iv_drop_down);
            this.contentView = (TextView) viewItem.findViewById(R.id.tv_content);
            // Initialize feedback section views
            this.helpfulLayout = (ConstraintLayout) viewItem.findViewById(R.id.ctl_helpful);
            this.yesView = (TextView) viewItem.findViewById(R.id.tv_yes);
            this.noView = (TextView) viewItem.findViewById(R.id.tv_no);
            this.yesLayout = (ConstraintLayout) viewItem.findViewById(R.id.ctl_yes);
            this.yesFeedbackView = (TextView) viewItem.findViewById(R.id.tv_yes_feedback);
            this.noLayout = (ConstraintLayout) viewItem.findViewById(R.id.ctl_no);
            this.noTitleView = (TextView) viewItem.findViewById(R.id.tv_no_title);
            this.radioOne = (RadioButton) viewItem.findViewById(R.id.rb_1);
            this.radioTwo = (RadioButton) viewItem.findViewById(R.id.rb_2);
            this.radioThree = (RadioButton) viewItem.findViewById(R.id.rb_3);
            this.completeLayout = (ConstraintLayout) viewItem.findViewById(R.id.ctl_complete);
            this.completeTitleView = (TextView) viewItem.findViewById(R.id.tv_cp_title);
            this.descView = (TextView) viewItem.findViewById(R.id.tv_desc);
            // Chooses which views forward taps. Type 33 registers only tv_content, and types not
            // listed, such as 7, 8, 15 and 32, get no click listener.
            switch (viewType) {
                case 0:
                case 2:
                case 5:
                case 6:
                case 10:
                case 12:
                case 31:
                case 34:
                case 35:
                    viewItem.setOnClickListener(this);
                    return;
                // Registers the row and both action icons. A second setOnClickListener on the same
                // view just replaces the first with the same listener.
                case 14:
                   viewItem.setOnClickListener(this);
                   this.actionIcon.setOnClickListener(this);
                   this.actionIcon2.setOnClickListener(this);
                   viewItem.setOnClickListener(this);
                   this.actionIcon.setOnClickListener(this);
                   return;
                case 16:
                    viewItem.setOnClickListener(this);
                    this.actionIcon.setOnClickListener(this);
                    return;
                case 11:
                    viewItem.setOnClickListener(this);
                    // Registers the content area, the yes and no texts and the three radios, so
                    // each reaches onClick and is told apart there.
                    this.contentLayout.setOnClickListener(this);
                    this.yesView.setOnClickListener(this);
                    this.noView.setOnClickListener(this);
                    this.radioOne.setOnClickListener(this);
                    this.radioTwo.setOnClickListener(this);
                    this.radioThree.setOnClickListener(this);
                    return;
                case 33:
                    this.contentView.setOnClickListener(this);
                    return;
                default:
                   return;
            }
        }

        /**
         * Debounces by one second using elapsedRealtime, which wall-clock changes don't affect.
         */
        public void onClick(View view) {
            // Ignore repeated clicks within a second, except on the version item
            long currentTime = SystemClock.elapsedRealtime();
            // Example: an accepted click at 5000ms and another at 5600ms gives 600 < 1000, so the
            // second is dropped. lastClickTime is not updated on a dropped click, so a third at
            // 6100ms (1100 later) passes.
            boolean tooFast = currentTime - lastClickTime < 1000;
            int viewType = this.getItemViewType();
            if (viewType != 12 && tooFast) {
                return;
            }
            // Recorded even when no listener is set, so a tap with no listener still starts the
            // debounce window.
            lastClickTime = currentTime;
            OnItemActionListener listener = PreferenceAdapter.this.listener;
            if (listener != null) {
                // The value depends on the type. It is null for plain rows, the tapped view for
                // sub-views, a Boolean for the switch, and valueView for type 10.
                switch (viewType) {
                case 0:
                case 5:
                case 6:
                case 12:
                case 31:
                case 33:
                case 35:
                    listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
                    return;

                case 14:
                case 16:
                    // A tap on an action icon reports that icon, and a tap on the row itself
                    // reports null.
                    if (view != this.itemView) {
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), view);
                    } else {
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
                    }
                    return;

                case 2:
                    // Reports the switch's checked state as last bound, which is the state before
                    // any toggle the listener makes.
                    listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), this.switchButton.isChecked());
                    return;

                case 11:
                    // A row tap gives null, and a feedback control gives itself. Anything else,
                    // which here can only be the content layout, is reported as contentLayout.
                    if (view == this.itemView) {
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
                    } else if (view == this.yesView || view == this.noView ||
                               view == this.radioOne || view == this.radioTwo ||
                               view == this.radioThree) {
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), view);
                    } else {
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), this.contentLayout);
                    }
                    return;

                case 10:
                    listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), this.valueView);
                    return;

                case 34:
                   // Only the row view is registered for this type, so the value is always
                   // itemView.
                   listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), view);
                   return;

                default:
                   return;
                }
            }
        }
    }

    /**
     * Single callback for all rows. position is the holder's adapter position, and value's meaning
     * depends on the row type, as chosen in onClick and the selection callbacks.
     */
    public interface OnItemActionListener {
        void onItemAction(PreferenceAdapter adapter, int position, Object value);
    }
}
