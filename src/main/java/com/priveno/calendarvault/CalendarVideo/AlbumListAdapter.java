/*
 * Binds each video folder's name and count into a row and sends a tap to the screen's openAlbum
 * with that folder's path field. The screen's list is used as it is, without a copy.
 */
package com.priveno.calendarvault.CalendarVideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;

import java.util.ArrayList;

/** The device's folders that hold videos, with their counts; a tap opens the folder's videos. */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> {
    CalendarVideoAlbumsActivity activity;
    ArrayList<AlbumItem> albums;

    public AlbumListAdapter(CalendarVideoAlbumsActivity activity, ArrayList<AlbumItem> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.videos_album_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AlbumItem album = albums.get(position);
        holder.name.setText(album.getFolderName());
        // The count is a String, so it is shown as text rather than looked up as a resource id.
        holder.count.setText(album.getCount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album is looked up at tap time by the holder's current position, so a
                // changed list gives the item now in that row.
                activity.openAlbum(albums.get(holder.getAdapterPosition()).getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView count;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvVideosAlbumName);
            count = view.findViewById(R.id.tvVideosAlbumCount);
        }
    }
}
