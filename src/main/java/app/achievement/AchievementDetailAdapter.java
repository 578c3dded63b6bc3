/*
 * Binds StatusData rows for an achievement detail screen and uses each row's getSteps() as the
 * view type. Types 8, 9, 10 and 12 get dedicated share-header, footer, common-header and
 * combo-header layouts, and every other type uses the common body layout. Binding fills the footer
 * text for type 9, the title, progress, description and icons for types 10 and 12, and one badge
 * with an optional count corner for type 11. Type 8 and any other body type are inflated but left
 * as laid out.
 */
package app.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;

import java.util.List;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.BaseViewHolder2;
import app.recycler.ItemClickListener;
import app.state.StatusData;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.view.ProgressWithDividerView;

public class AchievementDetailAdapter extends BaseRecyclerAdapter<AchievementDetailAdapter.DetailViewHolder, ItemClickListener> {
    /**
     * Used as given; null counts as an empty list.
     */
    private List<StatusData> items;

    public AchievementDetailAdapter(Context context, List<StatusData> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case 8:
                layoutId = R.layout.item_achievement_detail_header_share;
                break;
            case 9:
                layoutId = R.layout.item_achievement_detail_footer;
                break;
            case 10:
                layoutId = R.layout.item_achievement_detail_header_common;
                break;
            case 12:
                layoutId = R.layout.item_achievement_detail_header_combo;
                break;
            default:
                layoutId = R.layout.item_achievement_detail_body_common;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DetailViewHolder(view, viewType, this);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        // getItemViewType reads getSteps(), so each case receives a holder inflated from the
        // matching layout.
        switch (getItemViewType(position)) {
            case 8:
                break;
            case 9:
                holder.bottomDescText.setText(items.get(position).getSummary());
                break;
            case 10:
            case 12:
                // A null subtitle collapses the title, and a negative ratio collapses the progress
                // bar, so a header without progress takes no space for it.
                StatusData data = items.get(position);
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

                // Locked entries get -1, opaque white, as the color filter.
                // ImageView.setColorFilter(int) applies it with SRC_ATOP, so the foreground icon
                // becomes a flat white shape. Enabled entries clear the filter, which a recycled
                // holder needs.
                if (!data.getEnabled()) {
                    holder.foregroundIcon.setColorFilter(-1);
                } else {
                    holder.foregroundIcon.setColorFilter(null);
                }

                // getTopMargin() and getBottomMargin() serve as drawable resource ids for the
                // front and back icons.
                holder.foregroundIcon.setImageResource(data.getTopMargin());
                holder.backgroundIcon.setImageResource(data.getBottomMargin());

                break;
            case 11: {
                StatusData status = items.get(position);

                holder.descText.setText(status.getSubtitle());

                // Locked badges are whitened and their text drops to half alpha. Both branches set
                // the alpha, so a recycled row does not keep the dimmed value.
                if (!status.getEnabled()) {
                    holder.foregroundIcon.setColorFilter(-1);
                    holder.descText.setAlpha(0.5f);
                } else {
                    holder.foregroundIcon.setColorFilter(null);
                    holder.descText.setAlpha(1);
                }

                holder.foregroundIcon.setImageResource(status.getTopMargin());
                holder.backgroundIcon.setImageResource(status.getBottomMargin());

                if (holder.foregroundIcon instanceof SlideShineImageView) {
                    SlideShineImageView sourceView = (SlideShineImageView) holder.foregroundIcon;
                    // A selected badge animates once, and the flag is cleared on the shared
                    // StatusData so scrolling back does not replay it.
                    sourceView.setShowAnimate(status.getSelected());
                    sourceView.startAnimation();
                    if (status.getSelected()) {
                        status.setSelected(false);
                    }
                }

                // Only layouts with tv_count show the corner. getCount() and getTotal() are
                // drawable ids for its background and star, with 0 meaning none, and getLabel() is
                // the text. Setting null drawables stops a recycled holder from showing the
                // previous badge's corner.
                if (null != holder.countText) {
                    String countText = status.getLabel();
                    int cornerBg = status.getCount();
                    int cornerStar = status.getTotal();
                    if (0 != cornerBg) {
                        holder.cornerBgIcon.setImageResource(cornerBg);
                    } else {
                        holder.cornerBgIcon.setImageDrawable(null);
                    }
                    if (0 != cornerStar) {
                        holder.cornerStarIcon.setImageResource(cornerStar);
                    } else {
                        holder.cornerStarIcon.setImageDrawable(null);
                    }
                    holder.countText.setText(countText);
                }

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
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
     * Looks up every view that any detail layout might contain. Ids missing from the inflated
     * layout leave their field null, and each bind case touches only the fields its layouts
     * supply.
     */
    static class DetailViewHolder extends BaseViewHolder2<DetailViewHolder> {
        ImageView backgroundIcon, foregroundIcon;
        TextView descText;
        ProgressWithDividerView progressView;
        TextView titleText;

        TextView bottomDescText;

        TextView countText;
        ImageView cornerBgIcon, cornerStarIcon;

        /**
         * Stores the view type, not an adapter position.
         */
        int position;

        DetailViewHolder(@NonNull View itemView, int position, AchievementDetailAdapter adapter) {
            super(itemView, adapter);
            backgroundIcon = itemView.findViewById(R.id.iv_bg);
            foregroundIcon = itemView.findViewById(R.id.iv_fg);
            descText = itemView.findViewById(R.id.tv_desc);
            titleText = itemView.findViewById(R.id.tv_title);
            progressView = itemView.findViewById(R.id.pd_progress);
            bottomDescText = itemView.findViewById(R.id.tv_bottom_desc);
            countText = itemView.findViewById(R.id.tv_count);
            cornerBgIcon = itemView.findViewById(R.id.iv_corner_bg);
            cornerStarIcon = itemView.findViewById(R.id.iv_corner_star);
            this.position = position;

            itemView.setOnClickListener(this);
        }
    }
}
