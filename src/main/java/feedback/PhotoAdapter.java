/*
 * Positions below the list size are photo tiles, and the single position after them, while
 * canAddPhoto is true, is the add tile. Clicks go back to the Listener, which owns every change to
 * the list. Because the list is shared, the owner must notify the adapter after changing it or
 * after calling setCanAddPhoto.
 */
package feedback;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * The screenshots picked for a feedback: one tile per file path, each with a remove button, and
 * a last "add" tile while more photos may be added. The list is the screen's own, shared.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    private final List<String> photos;
    private final Listener listener;
    private boolean canAddPhoto = true;

    public PhotoAdapter(List<String> photos, Listener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    public void setCanAddPhoto(boolean canAddPhoto) {
        this.canAddPhoto = canAddPhoto;
    }

    @Override
    public int getItemCount() {
        // Example: three photos with adding allowed gives four items, the last one being the add
        // tile.
        return photos.size() + (canAddPhoto ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the add tile.
        return position < photos.size() ? TYPE_PHOTO : TYPE_ADD;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_PHOTO ? R.layout.feedback_item_photo : R.layout.feedback_item_add_photo;
        return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showRateDialog();
                }
            });
            return;
        }
        // decodeFile returns null for a missing or unreadable file, which leaves the tile empty.
        holder.photoView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position)));
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, because the list may have
                // shifted since. A holder that has left the list gives a position out of range and
                // is ignored.
                int at = holder.getAdapterPosition();
                if (at >= 0 && at < photos.size()) {
                    listener.onRemovePhoto(at);
                }
            }
        });
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final View deleteView;

        PhotoHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }

    /** The screen that owns the photos: the add tile asks it for a source, a tile's remove button removes. */
    public interface Listener {
        void onRemovePhoto(int position);

        void showRateDialog();
    }
}
