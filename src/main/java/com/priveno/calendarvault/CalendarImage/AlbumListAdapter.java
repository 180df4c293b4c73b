/*
 * Binds each image album's name, count and cover thumbnail, falling back to a placeholder, and
 * sends a tap to the screen's openAlbum with the album's full path. It reuses the image folder
 * adapter's decodeBitmap at 128 pixels, so each bind decodes the cover file again.
 */
package com.priveno.calendarvault.CalendarImage;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;

import java.util.ArrayList;

/** The rows of the photo albums: cover, name and count; a tap opens the album's grid. */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumHolder> {
    CalendarImageAlbumsActivity activity;
    /**
     * The screen's own list, held without copying.
     */
    ArrayList<Album> albums;

    public AlbumListAdapter(CalendarImageAlbumsActivity activity, ArrayList<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.images_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        final Album album = albums.get(position);
        holder.name.setText(album.getFolderName());
        holder.count.setText(album.getCount());
        // An empty cover skips decoding; a cover file that fails to decode also yields null, so
        // both cases end at the placeholder.
        Bitmap bitmap = album.getCover().equals("") ? null : FolderAdapter.decodeBitmap(album.getCover(), 128);
        if (bitmap != null) {
            holder.cover.setImageBitmap(bitmap);
        } else {
            holder.cover.setImageResource(R.drawable.images_placeholder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is captured at bind time; a rebind replaces this listener with one for
                // the new album.
                activity.openAlbum(album.getFullPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name, count;

        AlbumHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.ivImagesAlbumCover);
            name = view.findViewById(R.id.tvImagesAlbumName);
            count = view.findViewById(R.id.tvImagesAlbumCount);
        }
    }
}
