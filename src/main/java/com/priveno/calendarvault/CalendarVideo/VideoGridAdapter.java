/*
 * Backs a grid of one device album's videos, showing each file's name and a check mark whose
 * visibility is the item's check state. A tap flips that state between View.VISIBLE and View.GONE,
 * changes the screen's selectedCount by one to match, and asks the screen to redraw its title. The
 * adapter and CalendarVideoAlbumsActivity therefore share both the count and the VideoItem objects
 * in the list.
 */
package com.priveno.calendarvault.CalendarVideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;

import java.io.File;
import java.util.ArrayList;

/** The videos of one album of the device; a tap selects or unselects a video to hide. */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.ViewHolder> {
    CalendarVideoAlbumsActivity activity;
    /**
     * The list is stored by reference, so check states set here are seen by anything else that
     * holds the same list.
     */
    ArrayList<VideoItem> list;

    public VideoGridAdapter(CalendarVideoAlbumsActivity activity, ArrayList<VideoItem> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.videos_grid_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoItem item = list.get(position);
        holder.name.setText(new File(item.getPath()).getName());
        holder.check.setVisibility(item.getCheckState());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, because
                // the holder may have been moved or rebound since.
                int pos = holder.getAdapterPosition();
                VideoItem item = list.get(pos);
                if (item.getCheckState() == View.VISIBLE) {
                    item.setCheckState(View.GONE);
                    activity.selectedCount--;
                } else {
                    item.setCheckState(View.VISIBLE);
                    activity.selectedCount++;
                }
                activity.updateTitle();
                // Rebinds only this tile so its check mark shows the new state.
                notifyItemChanged(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView check;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvVideosTileName);
            check = view.findViewById(R.id.ivVideosTileCheck);
        }
    }
}
