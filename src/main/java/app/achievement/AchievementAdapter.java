/*
 * Binds a mixed list of StatusData rows for the achievement screens into a RecyclerView, and each
 * row's getSteps() value doubles as its view type. onCreateViewHolder maps that type to a layout.
 * For track rows it also nests a horizontal BadgeListAdapter, with a snap helper placed at the
 * start position. onBindViewHolder then fills the holder's views by type. Two values are shared
 * across binds: the theme text color fixed at construction, and a title size captured when the row
 * at position 1 is bound and reused for later type-7 rows.
 */
package app.achievement;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.BaseViewHolder2;
import app.recycler.ItemClickListener;
import app.snap.SnapHelperWithMargin;
import app.state.StatusData;
import app.unlock.UnlockTrack;
import app.util.DimenUtil;
import app.util.LocaleUtils;
import app.util.ViewUtils;

import com.zaldadex.stepcounter.common.helper.LinearLayoutPagerManager;
import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;

import java.util.List;
import java.util.Locale;

import app.lifecycle.TextDecoder;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.view.ProgressWithDividerView;

import app.workout2.ThemeMode;
import app.workout2.ThemeUtils;

public class AchievementAdapter extends BaseRecyclerAdapter<AchievementAdapter.AchievementViewHolder, ItemClickListener> {
    /**
     * Assigned as given, not copied, so the adapter reads the caller's list directly and sees
     * later changes only after a notify call; null counts as an empty list.
     */
    private List<StatusData> items;

    private int textColor;

    /**
     * Pixel size measured when the row at position 1 is bound as type 7; it stays 0 until then, so
     * the > 40 check in onBindViewHolder keeps the layout's own size for rows bound earlier.
     */
    private float titleTextSize;

    public AchievementAdapter(Context context, List<StatusData> items) {
        this.items = items;

        boolean isDarkMode = ThemeUtils.Companion.isDarkMode(context);
        // Resolved once from the context's theme at construction, so unlocked titles keep this
        // color until a new adapter is built.
        textColor = context.getResources().getColor(ThemeUtils.Companion.getCardTextColor(isDarkMode ? ThemeMode.DARK : ThemeMode.LIGHT));
    }

    @NonNull
    @Override
    public AchievementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Types 0 and 6 to 9 and the divider types 100 to 102 have their own layouts; every other
        // type falls back to the common layout, including the track types 1 to 4.
        int layoutId;
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_achievement_level;
                break;
            case 6:
                layoutId = R.layout.item_achievement_detail_header_level;
                break;
            case 7:
                layoutId = R.layout.item_achievement_detail_body_level;
                break;
            case 8:
                layoutId = R.layout.item_achievement_detail_header_share;
                break;
            case 9:
                layoutId = R.layout.item_achievement_detail_footer;
                break;
            case 100:
                layoutId = R.layout.item_pref_divider_h1;
                break;
            case 101:
                layoutId = R.layout.item_pref_divider_h6;
                break;
            case 102:
                layoutId = R.layout.item_pref_divider_h12;
                break;
            default:
                layoutId = R.layout.item_achievement_common;
                break;
        }

        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        AchievementViewHolder holder = new AchievementViewHolder(view, viewType, this);

        // Only layouts that contain rv_badge_list get a nested list. For view types below 5 the
        // type indexes the array from UnlockTrack.getAllTracks, so type 2 shows tracks[2].
        if (holder.badgeList != null) {
            RecyclerView.Adapter adapter = null;

            if (viewType < 5) {
                UnlockTrack tracks[] = UnlockTrack.getAllTracks(context);
                UnlockTrack t = tracks[viewType];
                adapter = new BadgeListAdapter(t);
            }

            if (adapter != null) {
                // A horizontal (orientation 0), non-reversed paging manager. The snap helper is
                // attached before it snaps to the start position, and it is kept on the holder so
                // a later bind can snap again.
                holder.badgeList.setLayoutManager(new LinearLayoutPagerManager(context, 0, false, 4));
                holder.badgeList.setAdapter(adapter);
                SnapHelperWithMargin snapHelper = new SnapHelperWithMargin();
                snapHelper.attachTo(holder.badgeList);
                int startPos = ((BadgeListAdapter) adapter).getStartPosition(context);
                snapHelper.snapToPosition(startPos);
                holder.snapHelper = snapHelper;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AchievementViewHolder holder, int position) {
        // Dispatches on getSteps(), the value getItemViewType also returns, so each case receives
        // a holder built from the matching layout.
        StatusData data = items.get(position);
        Context context = holder.itemView.getContext();
        switch (data.getSteps()) {
            case 1:
            case 2:
            case 3:
            case 4:
                holder.nameText.setText(data.getTitle());
                // Rebinding refreshes the nested badges and snaps again, because the track's
                // current level may have moved since the holder was created; this relies on the
                // common layout providing rv_badge_list.
                RecyclerView.Adapter adapter = holder.badgeList.getAdapter();
                if (adapter instanceof BadgeListAdapter) {
                    adapter.notifyDataSetChanged();
                    int startPos = ((BadgeListAdapter) adapter).getStartPosition(holder.nameText.getContext());
                    holder.snapHelper.snapToPosition(startPos);
                }
                break;
            case 7:
                if (1 == position) {
                    // Size the title once to fit the width left beside the unit label
                    int availableWidth = (int) (ViewUtils.getScreenWidthPx(context) * 0.61 - DimenUtil.dpToPx(context, 26f) - ViewUtils.getTextWidth(holder.unitText));
                    // A fixed reference string is shrunk to fit, and its size is reused for every
                    // type-7 row. With a 1080 px screen, 26 dp = 78 px at density 3 and a 100 px
                    // unit label, the width is 658.8 - 78 - 100, truncated to 480 px.
                    holder.titleText.setText(TextDecoder.decode("QjVEMEs=", "testflag"));
                    ViewUtils.shrinkTextToWidth(holder.titleText, availableWidth);
                    titleTextSize = holder.titleText.getTextSize();
                }

                // Every type-7 row puts its subtitle in the title view. The stored size is applied
                // only once it exceeds 40 px, so an unset or very small measurement leaves the
                // layout size in place.
                holder.titleText.setText(data.getSubtitle());
                if (titleTextSize > 40) {
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                }

                Locale currentLocale = LocaleUtils.getSystemLocale(context);
                // For one system language, rows whose unit label is hidden get a fixed 36 sp
                // title, which overrides the size applied above.
                if (currentLocale != null && TextDecoder.decode("G2k=", "testflag").equals(currentLocale.getLanguage())) {
                    if (!data.getVisible()) {
                        holder.titleText.setTextSize(36f);
                    }
                }

                holder.contentText.setText(data.getSummary());

                // getTopMargin() serves here as a drawable resource id for the foreground icon.
                holder.iconFg.setImageResource(data.getTopMargin());
                if (holder.iconFg instanceof SlideShineImageView) {
                    SlideShineImageView shineImageView = (SlideShineImageView) holder.iconFg;
                    // A selected row plays the shine animation once. Clearing the flag on the
                    // shared StatusData stops it from replaying when the row is bound again.
                    shineImageView.setShowAnimate(data.getSelected());
                    shineImageView.startAnimation();
                    if (data.getSelected()) {
                        data.setSelected(false);
                    }
                }

                // Enabled rows show the content, a full-opacity icon and unit, the themed title
                // color and the date taken from getTitle(). Locked rows drop to half alpha, grey
                // the title and arrow, and show the lock. Both branches set every one of these
                // views, so a recycled holder carries no stale state.
                if (data.getEnabled()) {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.iconFg.setAlpha(1f);
                    holder.unitText.setAlpha(1f);
                    holder.titleText.setTextColor(textColor);
                    holder.arrowIcon.setColorFilter(null);
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(data.getTitle());
                } else {
                    holder.contentText.setVisibility(View.INVISIBLE);
                    holder.iconFg.setAlpha(0.5f);
                    holder.unitText.setAlpha(0.5f);
                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.ac_reach_cards_text_sub));
                    holder.arrowIcon.setColorFilter(ContextCompat.getColor(context, R.color.ac_level_arrow_tint_grey));
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.INVISIBLE);
                }
                if (data.getVisible()) {
                    holder.unitText.setVisibility(View.VISIBLE);
                    // The unit label is 11 sp for one language code and 13 sp for all others.
                    if (LocaleUtils.getLanguageCode(context).equals(TextDecoder.decode("H3Q=", "testflag"))) {
                        holder.unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                    } else {
                        holder.unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                    }
                } else {
                    holder.unitText.setVisibility(View.INVISIBLE);
                }

                // && binds tighter than ||. The arrow hides on the last row, or on the
                // second-to-last row when the row after it is not type 7. With 10 rows, position 9
                // always hides it, and position 8 hides it only when row 9 has another type.
                if (position == getItemCount() - 1 || position == getItemCount() - 2 && getItemViewType(position + 1) != 7) {
                    holder.arrowIcon.setVisibility(View.GONE);
                } else {
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 9:
                holder.bottomDescText.setText(data.getSummary());
                break;
            case 0:
            case 6:
                // For header types, nameText may be absent from the layout, hence the null check.
                // A null subtitle collapses the title, and a negative ratio collapses the progress
                // bar.
                holder.iconFg.setImageResource(data.getTopMargin());
                if (holder.nameText != null) {
                    holder.nameText.setText(data.getTitle());
                }

                CharSequence subTitle = data.getSubtitle();
                if (subTitle != null) {
                    holder.titleText.setText(subTitle);
                    holder.titleText.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }

                float ratio = data.getRatio();
                if (ratio >= 0) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(4, ratio);
                } else {
                    holder.progressView.setVisibility(View.GONE);
                }

                holder.descText.setText(data.getSummary());

                break;
            default:
                break;
        }

        // A zero state leaves the background untouched, so a recycled view keeps whatever
        // background it last had.
        if (data.getState() != 0) {
            holder.itemView.setBackgroundResource(data.getState());
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView never asks for a position in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            return 0;
        }
        return items.get(position).getSteps();
    }

    /**
     * Holds every view that any row layout might have. findViewById leaves a field null when the
     * inflated layout lacks that id, so each bind case touches only the fields its own layout
     * supplies.
     */
    static class AchievementViewHolder extends BaseViewHolder2<AchievementViewHolder> {
        TextView titleText, contentText;
        TextView unitText;
        TextView dateText;
        ImageView iconFg;

        ProgressWithDividerView progressView;
        TextView descText;

        TextView nameText, actionText, bottomDescText;
        RecyclerView badgeList;

        ImageView lockIcon;
        ImageView arrowIcon;

        /**
         * Holds the view type passed to the constructor, not an adapter position.
         */
        int position;

        SnapHelperWithMargin snapHelper;

        AchievementViewHolder(@NonNull View itemView, int position, AchievementAdapter adapter) {
            super(itemView, adapter);
            this.position = position;
            // Divider types 100 and 101 have nothing to bind, so they skip the lookups and get no
            // click listener.
            if (position == 100 || position == 101) {
                return;
            }
            nameText = itemView.findViewById(R.id.tv_name);
            descText = itemView.findViewById(R.id.tv_desc);
            titleText = itemView.findViewById(R.id.tv_title);
            actionText = itemView.findViewById(R.id.tv_action);
            iconFg = itemView.findViewById(R.id.iv_fg);
            progressView = itemView.findViewById(R.id.pd_progress);
            badgeList = itemView.findViewById(R.id.rv_badge_list);

            contentText = itemView.findViewById(R.id.tv_content);
            dateText = itemView.findViewById(R.id.tv_date);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            arrowIcon = itemView.findViewById(R.id.iv_down_arrow);
            unitText = itemView.findViewById(R.id.tv_unit);
            bottomDescText = itemView.findViewById(R.id.tv_bottom_desc);

            // The holder itself is registered as the row's click listener.
            itemView.setOnClickListener(this);
        }
    }
}
