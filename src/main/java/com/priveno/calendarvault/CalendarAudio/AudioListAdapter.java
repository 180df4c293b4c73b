/*
 * Shows audio files as rows of name, album, readable size and a check mark, using the list the
 * screen passes in rather than a copy. A tap flips the row's item between selected and unselected
 * and changes the screen's selectedCount field by one. It then restores the default title when
 * nothing is left selected, or shows the new count otherwise. The screen calls refresh after it
 * changes that list or the items' states.
 */
package com.priveno.calendarvault.CalendarAudio;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioHolder> {

    CalendarAudioListActivity activity;
    /**
     * Shared with the screen, so the screen's edits show here only after refresh.
     */
    ArrayList<AudioItem> items;

    public AudioListAdapter(CalendarAudioListActivity activity, ArrayList<AudioItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioHolder(LayoutInflater.from(activity).inflate(R.layout.audio_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AudioHolder holder, int position) {
        final AudioItem item = items.get(position);
        holder.audioName.setText(item.getName());
        holder.audioAlbum.setText(item.getAlbum());
        // Turns the byte count into short, locale-formatted text such as a size in kB or MB.
        holder.audioSize.setText(Formatter.formatFileSize(activity, item.getSize()));
        // The state is the check mark's visibility: VISIBLE shows it (selected), GONE hides it
        holder.checkImage.setVisibility(item.getState());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item's current state, not the one seen at bind time, so repeated taps
                // keep toggling.
                if (item.getState() == View.VISIBLE) {
                    item.setState(View.GONE);
                    activity.selectedCount--;
                } else {
                    item.setState(View.VISIBLE);
                    activity.selectedCount++;
                }
                // Updates the check mark on this holder directly instead of rebinding the row.
                holder.checkImage.setVisibility(item.getState());
                if (activity.selectedCount == 0) {
                    activity.setDefaultTitle();
                } else {
                    activity.updateTitleCount();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AudioHolder extends RecyclerView.ViewHolder {
        TextView audioName;
        TextView audioAlbum;
        TextView audioSize;
        ImageView checkImage;

        AudioHolder(View itemView) {
            super(itemView);
            audioName = itemView.findViewById(R.id.tvAudioListItemName);
            audioAlbum = itemView.findViewById(R.id.tvAudioListItemAlbum);
            audioSize = itemView.findViewById(R.id.tvAudioListItemSize);
            checkImage = itemView.findViewById(R.id.ivAudioListItemCheck);
        }
    }
}
