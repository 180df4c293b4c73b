/*
 * Shows vault folders as tiles with a name, count and thumbnail, for both the image and the video
 * folders screens. The thumbnail path is first decoded as an image at about 256 pixels. When that
 * fails, it is read as a video frame, so one tile type serves both kinds of folder. Taps and long
 * presses become an intent or a call on the owning screen, and decodeBitmap is shared by the other
 * adapters of this package.
 */
package com.priveno.calendarvault.CalendarImage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.CalendarVideo.CalendarVideoFoldersActivity;
import com.priveno.calendarvault.CalendarVideo.CalendarVideosHiddenActivity;
import com.priveno.calendarvault.Image.ImageHiddenActivity;
import com.priveno.calendarvault.R;

import java.util.ArrayList;

/**
 * The folder tiles of the image and video folders screens. A tap opens the folder's screen with
 * the extra "folderPath"; a long press offers Unhide and Delete of the whole folder.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
    CalendarImageFoldersActivity activity;
    ArrayList<FolderItem> items = new ArrayList<>();

    public FolderAdapter(CalendarImageFoldersActivity activity) {
        this.activity = activity;
    }

    // A copy: the screen refills its own list in the background.
    public void setItems(ArrayList<FolderItem> folders) {
        items = new ArrayList<>(folders);
        notifyDataSetChanged();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(activity).inflate(R.layout.images_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        final FolderItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.count.setText(item.getCount());
        Bitmap bitmap = null;
        if (item.getThumbnail() != null) {
            bitmap = decodeBitmap(item.getThumbnail(), 256);
            if (bitmap == null) {
                // MINI_KIND asks for a small frame; this also gives null for a file that is no
                // video, leaving the placeholder.
                bitmap = ThumbnailUtils.createVideoThumbnail(item.getThumbnail(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
        }
        if (bitmap != null) {
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            holder.thumbnail.setImageResource(R.drawable.images_placeholder);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The screen type decides the target: a video folders screen opens the hidden
                // videos screen, and any other opens the hidden images screen.
                if (activity instanceof CalendarVideoFoldersActivity) {
                    intent = new Intent(activity, CalendarVideosHiddenActivity.class);
                } else {
                    intent = new Intent(activity, ImageHiddenActivity.class);
                }
                intent.putExtra("folderPath", item.getPath());
                activity.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Captured when the menu opens, so the index handed to startMove or startDelete is
                // the one the row had then.
                final int position = holder.getAdapterPosition();
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(item.getName());
                dialog.setItems(new String[]{"Unhide", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Index 0 is "Unhide"; any other choice is "Delete".
                        if (which == 0) {
                            activity.startMove(item.getPath(), position);
                        } else {
                            activity.startDelete(item.getPath(), position);
                        }
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The file's bitmap, sampled down to about size pixels a side; null when it is no image.
    public static Bitmap decodeBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while both sides, halved once more, stay at least size. A 4000 x
        // 3000 file at size 256 stops at 8, giving about 500 x 375, since 4000/16 is 250. If the
        // bounds pass fails, outWidth is -1, so the loop ends at 1 and the second decode returns
        // null too.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        // Must be reset, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name, count;

        FolderHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivImagesFolderThumbnail);
            name = view.findViewById(R.id.tvImagesFolderName);
            count = view.findViewById(R.id.tvImagesFolderCount);
        }
    }
}
