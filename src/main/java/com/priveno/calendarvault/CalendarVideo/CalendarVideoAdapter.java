/*
 * Shows a vault folder's videos as tiles with the file name and a check mark, holding its own copy
 * of the list. Selection mode is a flag: enableSelection only sets it, and clearSelections turns
 * it off, unmarks every item and redraws. Taps in selection mode keep the screen's selectedCount
 * and title in step with the marks.
 */
package com.priveno.calendarvault.CalendarVideo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The grid of a vault folder's videos. In selection mode a tap selects or unselects a video,
 * otherwise it opens the player at that video.
 */
public class CalendarVideoAdapter extends RecyclerView.Adapter<CalendarVideoAdapter.ViewHolder> {
    CalendarVideosHiddenActivity activity;
    public ArrayList<CalendarVideoItem> items = new ArrayList<>();
    /**
     * False until enableSelection; taps open the player while it is false.
     */
    boolean selectionEnabled;

    public CalendarVideoAdapter(CalendarVideosHiddenActivity activity) {
        this.activity = activity;
    }

    // The caller clears its list right after, so the adapter keeps a copy.
    public void setItems(ArrayList<CalendarVideoItem> list) {
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws all tiles after the screen changes items or their states.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void enableSelection() {
        selectionEnabled = true;
    }

    public void clearSelections() {
        selectionEnabled = false;
        for (CalendarVideoItem item : items) {
            // Leaves the screen's selectedCount unchanged.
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
        CalendarVideoItem item = items.get(position);
        // Shows only the last path segment, the file name.
        holder.name.setText(new File(item.getPath()).getName());
        holder.check.setVisibility(item.getState());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Current position at tap time, not the bind-time one, so the tap acts on the item
                // now in this row.
                int pos = holder.getAdapterPosition();
                if (selectionEnabled) {
                    CalendarVideoItem item = items.get(pos);
                    if (item.getState() == View.VISIBLE) {
                        item.setState(View.GONE);
                        activity.selectedCount--;
                    } else {
                        item.setState(View.VISIBLE);
                        activity.selectedCount++;
                    }
                    activity.updateTitleCount();
                    // Rebinds just this tile so its check mark follows the new state.
                    notifyItemChanged(pos);
                } else {
                    // The player gets the tile's index in this adapter's list as the "position"
                    // extra.
                    activity.startActivity(new Intent(activity, CalendarVideoViewActivity.class).putExtra("position", pos));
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
