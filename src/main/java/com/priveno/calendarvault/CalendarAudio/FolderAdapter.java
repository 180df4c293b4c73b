/*
 * Lists the vault's audio folders as rows with an icon, name and file count. A tap stores the
 * folder's path in the static AppUtils.folderPath and then opens CalendarAudioListActivity, so the
 * path travels through that shared field rather than an intent extra. A long press offers Unhide
 * or Delete and hands the folder's path and current row to the screen's startMove or startDelete.
 */
package com.priveno.calendarvault.CalendarAudio;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    CalendarAudioFoldersActivity activity;
    /**
     * Starts empty, so getItemCount is 0 until setFolders runs.
     */
    ArrayList<FolderItem> folders = new ArrayList<>();

    public FolderAdapter(CalendarAudioFoldersActivity activity) {
        this.activity = activity;
    }

    public void setFolders(ArrayList<FolderItem> folders) {
        // Keeps the caller's list itself, not a copy, and redraws every row.
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(activity).inflate(R.layout.audio_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        final FolderItem item = folders.get(position);
        // Only a content state of exactly "1" gets the full icon; any other value, null included,
        // gets the empty one.
        holder.folderImage.setImageResource("1".equals(item.getContentState()) ? R.drawable.audio_folder_full : R.drawable.audio_folder_empty);
        holder.folderName.setText(item.getName());
        // The count is a String, so setText shows it as text instead of taking a number as a
        // resource id.
        holder.fileCount.setText(item.getFileCount());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before startActivity, since the intent carries no path of its own.
                AppUtils.folderPath = item.getPath();
                activity.startActivity(new Intent(activity, CalendarAudioListActivity.class));
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(item.getName());
                builder.setItems(new String[]{"Unhide", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Index 0 is "Unhide" and every other choice is "Delete"; the row's
                        // position is read when the choice is made, not when the menu opened.
                        if (which == 0) {
                            activity.startMove(item.getPath(), holder.getAdapterPosition());
                        } else {
                            activity.startDelete(item.getPath(), holder.getAdapterPosition());
                        }
                    }
                });
                builder.create().show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class FolderHolder extends RecyclerView.ViewHolder {
        ImageView folderImage;
        TextView folderName;
        TextView fileCount;

        FolderHolder(View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.ivAudioFolderItem);
            folderName = itemView.findViewById(R.id.tvAudioFolderItemName);
            fileCount = itemView.findViewById(R.id.tvAudioFolderItemCount);
        }
    }
}
