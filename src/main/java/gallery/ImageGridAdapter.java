/*
 * Binds each ImageItem's thumbnail and check mark, taking the check's visibility straight from the
 * item's state. In selection mode a tap flips the selection and adjusts ImageHiddenActivity's
 * selectedCount and title. Outside selection mode a tap calls openImage with the tile's position
 * and the open folder's path. The adapter owns its copy of the items, while the count lives on the
 * screen and is changed here one tap at a time.
 */
package gallery;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.CalendarImage.FolderAdapter;
import com.priveno.calendarvault.Image.ImageHiddenActivity;
import com.priveno.calendarvault.R;

import java.util.ArrayList;

import utils.AppState;

/**
 * The files of the open vault folder. In selection mode a tap selects or unselects a file and
 * updates the screen's count and title; otherwise it opens the viewer on the folder at that file.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {
    ImageHiddenActivity activity;
    public ArrayList<ImageItem> items = new ArrayList<>();
    boolean selectionMode;

    public ImageGridAdapter(ImageHiddenActivity activity) {
        this.activity = activity;
    }

    // A copy: the screen clears the list it passes.
    public void setItems(ArrayList<ImageItem> files) {
        items = new ArrayList<>(files);
        notifyDataSetChanged();
    }

    public void startSelection() {
        selectionMode = true;
    }

    public void endSelection() {
        // Resets every item's state to View.GONE and redraws, leaving the screen's selectedCount
        // unchanged.
        selectionMode = false;
        for (ImageItem item : items) {
            item.setState(View.GONE);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds every tile so that check marks follow any state changes made to the items.
     */
    public void refreshSelection() {
        notifyDataSetChanged();
    }

    /**
     * Returns the same value as getItemCount.
     */
    public int getTotalCount() {
        return items.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.images_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        final ImageItem item = items.get(position);
        // Decoded on every bind; a null bitmap falls back to the placeholder image.
        Bitmap bitmap = FolderAdapter.decodeBitmap(item.getPath(), 128);
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.images_placeholder);
        }
        holder.check.setVisibility(item.getState());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // Changes the item captured at bind time and sets the check view directly,
                    // instead of rebinding the tile.
                    if (item.getState() == View.VISIBLE) {
                        item.setState(View.GONE);
                        activity.selectedCount--;
                    } else {
                        item.setState(View.VISIBLE);
                        activity.selectedCount++;
                    }
                    holder.check.setVisibility(item.getState());
                    activity.updateTitle();
                } else {
                    // AppState.folderPath is AppUtils's static field reached through the subclass,
                    // so it holds the path of the open vault folder.
                    activity.openImage(holder.getAdapterPosition(), AppState.folderPath);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image, check;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImagesGridImage);
            check = view.findViewById(R.id.ivImagesGridCheck);
        }
    }
}
