/*
 * Shows a vault folder's videos by file name, with a check mark on each tile; taps change nothing
 * until enterSelectionMode is called. In that mode a tap flips the item's state between
 * View.VISIBLE and View.GONE, moves VideosHiddenActivity's selectedCount by one and asks the
 * screen to update its title. exitSelectionMode clears every check and redraws the grid, but
 * leaves the screen's selectedCount as it is.
 */
package com.priveno.calendarvault.Video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;

import java.io.File;
import java.util.ArrayList;

import s2.VideoItem;

/** The grid of a vault folder's videos; in selection mode a tap selects or unselects a video. */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    VideosHiddenActivity activity;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    public ArrayList<VideoItem> items = new ArrayList<>();
    boolean selectionMode;

    public VideoAdapter(VideosHiddenActivity activity) {
        this.activity = activity;
    }

    // The caller clears its list right after, so the adapter keeps a copy.
    public void setItems(ArrayList<VideoItem> list) {
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void enterSelectionMode() {
        // Only sets the flag; no tile is redrawn.
        selectionMode = true;
    }

    public void exitSelectionMode() {
        selectionMode = false;
        for (VideoItem item : items) {
            item.setState(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.videos_grid_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        holder.name.setText(new File(item.getPath()).getName());
        // The stored state is used directly as the visibility, so 0 shows the check and 8 hides
        // it.
        holder.check.setVisibility(item.getState());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    // Read at click time, since the position bound earlier can be stale after
                    // changes to the list.
                    int pos = holder.getAdapterPosition();
                    VideoItem item = items.get(pos);
                    if (item.getState() == View.VISIBLE) {
                        item.setState(View.GONE);
                        activity.selectedCount--;
                    } else {
                        item.setState(View.VISIBLE);
                        activity.selectedCount++;
                    }
                    activity.updateTitle();
                    // Rebinds just this tile so it shows its new check state.
                    notifyItemChanged(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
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
