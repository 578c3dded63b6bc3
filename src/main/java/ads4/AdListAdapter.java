/*
 * Shows a list of y0_2 items in a RecyclerView. onCreateViewHolder asks holderFactory for a new
 * h1_2 view for each holder, and onBindViewHolder hands the holder its item and position. Both
 * recycle paths call unbind before the superclass method, so a holder releases its item whether
 * its view was recycled normally or failed to recycle.
 */
package ads4;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.h1_2;
import com.my.target.h_2;
import com.my.target.y0_2;

import java.util.List;

public class AdListAdapter extends RecyclerView.Adapter<BannerViewHolder> {
    public h_2 holderFactory;

    public List<y0_2> items;

    public AdListAdapter(List<y0_2> items, h_2 holderFactory) {
        this.items = items;
        this.holderFactory = holderFactory;
    }

    @Override

    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        h1_2 bannerView = this.holderFactory.e();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Each row takes the full width of the list,
        // and its height follows its content.
        bannerView.a().setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new BannerViewHolder(bannerView);
    }

    @Override

    public void onBindViewHolder(BannerViewHolder holder, int position) {
        holder.bind(this.items.get(position), position);
    }

    @Override

    public boolean onFailedToRecycleView(BannerViewHolder holder) {
        holder.unbind();
        return super.onFailedToRecycleView(holder);
    }

    @Override

    public void onViewRecycled(BannerViewHolder holder) {
        holder.unbind();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so an empty list shows no rows.
        return this.items.size();
    }
}
