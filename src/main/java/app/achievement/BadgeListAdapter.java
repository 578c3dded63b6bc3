/*
 * Shows every level of one UnlockTrack as a horizontal strip of badges, one item per entry in its
 * labels array. Badges up to the current level show in full, and higher ones get a white filter.
 * Only the badge right after the current level shows level text and progress toward it. For
 * ValuePickerAdapter tracks, reached badges can carry a count corner built from GoalTables, and
 * tapping any badge opens the container activity for the track's type id.
 */
package app.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.TextDecoder;
import app.thresholds.GoalTables;
import app.unlock.UnlockTrack;
import picker.ComboLevelMarker;
import picker.ValuePickerAdapter;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.view.ProgressWithDividerView;

public class BadgeListAdapter extends RecyclerView.Adapter<BadgeListAdapter.BadgeViewHolder> {
    /**
     * Read afresh on every bind, so notifyDataSetChanged picks up level changes without a new
     * adapter.
     */
    UnlockTrack dataSource;

    public BadgeListAdapter(UnlockTrack dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns the badge to snap to: the next level to reach, or the current level when isLastLevel
     * says it is the last. At current level 2, if isLastLevel(2) is false, it returns 3.
     */
    public int getStartPosition(Context context) {
        int position = dataSource.getCurrentLevel();
        if (dataSource.isLastLevel(position)) {
            return position;
        }

        return position + 1;
    }

    @NonNull
    @Override
    public BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_achievement_item_common;
        // Combo tracks (ComboLevelMarker) use their own item layout, and all others use the common
        // one.
        if (dataSource instanceof ComboLevelMarker) {
            layoutId = R.layout.item_achievement_item_combo;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AchievementContainerActivity.startIfValid(v.getContext(), dataSource.getTypeId());
            }
        });
        return new BadgeViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeViewHolder holder, int position) {
        // Progress and level text start hidden on every bind because holders are recycled; only
        // the next-level badge shows them again.
        holder.progressView.setVisibility(View.INVISIBLE);
        holder.leftText.setVisibility(View.INVISIBLE);
        int maxPos = dataSource.getCurrentLevel();

        // At or past the last index there is no next badge. The progress and text collapse, and
        // the branch below that would show them again cannot match any position.
        if (maxPos >= dataSource.labels.length - 1) {
            holder.progressView.setVisibility(View.GONE);
            holder.leftText.setVisibility(View.GONE);
        }

        String countText = null;
        int cornerBg = 0, cornerStar = 0;
        int colorId = -1;

        // Badges past the current level are whitened and get colorId 0. Those at or below it keep
        // their icon and colorId -1. applyIconsAt receives that colorId either way.
        if (position > maxPos) {
            holder.foregroundIcon.setColorFilter(-1);
            if (position == maxPos + 1) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.leftText.setVisibility(View.VISIBLE);
                dataSource.setLevelText(holder.leftText, position, 1);
                // The bar shows getProgressAt(maxPos), the progress from the current level toward
                // this one.
                holder.progressView.setProgress(1, dataSource.getProgressAt(maxPos));
            }
            colorId = 0;
        } else {
            holder.foregroundIcon.setColorFilter(null);

            // The count total is timestamps[position], plus lastTimes[position] when that array
            // covers the position. A total of 0 or 1 shows nothing. A total of 5 shows "5" with a
            // decoded suffix, 40 shows "40", and 150 shows the star drawable with no text. Every
            // total above 1 also gets the corner background.
            if (dataSource instanceof ValuePickerAdapter && GoalTables.timestamps != null && position < GoalTables.timestamps.length) {
                long totalCount = GoalTables.timestamps[position];
                totalCount += GoalTables.lastTimes != null && position < GoalTables.lastTimes.length ? GoalTables.lastTimes[position] : 0;
                if (totalCount > 1) {
                    if (totalCount < 10) {
                        countText = String.valueOf(totalCount) + TextDecoder.decode("WA==", "testflag");
                    } else if (totalCount < 100) {
                        countText = String.valueOf(totalCount);
                    } else {
                        cornerStar = R.drawable.ac_corner_star;
                    }
                    cornerBg = R.drawable.lib_ac_badge_corner_bg;
                }
            }
        }

        // Only layouts with tv_count have a corner; the null and zero cases clear any images and
        // text left by a recycled holder.
        if (null != holder.countText) {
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

        dataSource.applyIconsAt(holder.backgroundIcon, holder.foregroundIcon, position, colorId);
    }

    @Override
    public int getItemCount() {
        // One badge per label, so the track's labels array must be non-null.
        return dataSource.labels.length;
    }


    static class BadgeViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundIcon, foregroundIcon;
        ProgressWithDividerView progressView;
        TextView leftText;

        TextView countText;
        ImageView cornerBgIcon, cornerStarIcon;

        int position;

        BadgeViewHolder(@NonNull View itemView, int position) {
            super(itemView);
            backgroundIcon = itemView.findViewById(R.id.iv_bg);
            foregroundIcon = itemView.findViewById(R.id.iv_fg);
            progressView = itemView.findViewById(R.id.pd_progress);
            leftText = itemView.findViewById(R.id.tv_left);
            countText = itemView.findViewById(R.id.tv_count);
            cornerBgIcon = itemView.findViewById(R.id.iv_corner_bg);
            cornerStarIcon = itemView.findViewById(R.id.iv_corner_star);
            this.position = position;
        }
    }
}
