/*
 * Shows an album's images as a grid of thumbnails with check marks, using the screen's list and
 * its selectionCounter field. Each bind decodes the file at about 128 pixels with the image folder
 * adapter's decodeBitmap, showing a placeholder when that fails. Selection lives in each item's
 * checkVisibility, which is passed unchanged to setVisibility.
 */
package com.priveno.calendarvault.CalendarImage;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;

import java.util.ArrayList;

/**
 * The images of an open album, on the screen's own list (it refills that list and notifies). A tap
 * selects or unselects the image and updates the screen's count and title.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder> {
    CalendarImageAlbumsActivity activity;
    ArrayList<PhotoItem> items;

    public PhotoGridAdapter(CalendarImageAlbumsActivity activity, ArrayList<PhotoItem> items) {
        this.activity = activity;
        // Not copied, so the screen's refills show once it notifies.
        this.items = items;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(activity).inflate(R.layout.images_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        final PhotoItem item = items.get(position);
        Bitmap bitmap = FolderAdapter.decodeBitmap(item.getPath(), 128);
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.images_placeholder);
        }
        // Restores the mark from the item, since a recycled holder may still show another image's
        // state.
        holder.check.setVisibility(item.getCheckVisibility());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current value at tap time; the counter moves by one each way.
                if (item.getCheckVisibility() == View.VISIBLE) {
                    item.setCheckVisibility(View.GONE);
                    activity.selectionCounter--;
                } else {
                    item.setCheckVisibility(View.VISIBLE);
                    activity.selectionCounter++;
                }
                // Updates the mark on this holder directly, without a rebind.
                holder.check.setVisibility(item.getCheckVisibility());
                activity.updateTitle();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView image, check;

        PhotoHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImagesGridImage);
            check = view.findViewById(R.id.ivImagesGridCheck);
        }
    }
}
