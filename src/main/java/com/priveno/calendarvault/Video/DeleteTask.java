/*
 * Deletes the selected videos on a worker thread, walking the adapter's items and treating those
 * with state View.VISIBLE as selected. After each deletion it removes the item from the activity's
 * videos list, raises processedCount and posts a DeleteProgressUpdater to the main-thread handler;
 * once the loop ends it posts a DeleteFinisher. The activity must copy the adapter's items into
 * videos and set selectedCount before this runs, since the finisher shows what is left in videos
 * and the updater divides by selectedCount.
 */
package com.priveno.calendarvault.Video;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

class DeleteTask implements Runnable {
    final VideosHiddenActivity activity;
    final Handler handler;
    final ProgressBar progressBar;
    final TextView progressText;
    final TextView percentage;
    final AlertDialog dialog;

    DeleteTask(
            VideosHiddenActivity activity,
            Handler handler,
            ProgressBar progressBar,
            TextView progressText,
            TextView percentage,
            AlertDialog dialog
    ) {
        this.activity = activity;
        this.handler = handler;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.percentage = percentage;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        activity.processedCount = 0;
        for (int i = 0; i < activity.adapter.items.size(); i++) {
            if (activity.adapter.items.get(i).getState() == View.VISIBLE) {
                File file = new File(activity.adapter.items.get(i).getPath());
                String fileName = file.getName();
                // When the stored path is gone, the file is taken to have been renamed without its
                // .lock suffix, as shareSelected does, so that name is deleted instead. Example:
                // clip.mp4.lock (13 characters) ends in .lock and becomes clip.mp4 in the same
                // folder.
                if (file.exists()) {
                    file.delete();
                } else {
                    if (fileName.length() > 5) {
                        String type = fileName.substring(fileName.length() - 5);
                        if (type.equalsIgnoreCase(".lock")) {
                            fileName = fileName.substring(0, fileName.length() - 5);
                        }
                    }
                    File fileFolder = new File(file.getParent());
                    File unlockedFile = new File(fileFolder, fileName);
                    unlockedFile.delete();
                }
                // Removing it leaves videos holding only the survivors, which DeleteFinisher hands
                // back to the adapter.
                activity.videos.remove(activity.adapter.items.get(i));
                activity.processedCount++;
                // The updater runs later on the main thread and reads processedCount as it is
                // then, not as it was when posted.
                handler.post(new DeleteProgressUpdater(this));
            }
        }
        handler.post(new DeleteFinisher(this));
    }
}
