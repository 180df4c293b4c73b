/*
 * Deletes the selected files on a worker thread, removes each from the activity's files list and
 * posts one progress update per file and then a DeleteFinisher to the main thread through the
 * given handler.
 */
package com.priveno.calendarvault.Image;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

/**
 * Runs off the main thread. It deletes every selected item and reports each one through
 * the handler.
 */
class DeleteTask implements Runnable {
    final ImageHiddenActivity activity;
    final Handler handler;
    final ProgressBar progressBar;
    final TextView progressText;
    final TextView percentText;
    final AlertDialog dialog;

    DeleteTask(ImageHiddenActivity activity,
               Handler handler,
               ProgressBar progressBar,
               TextView progressText,
               TextView percentText,
               AlertDialog dialog) {
        this.activity = activity;
        this.handler = handler;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.percentText = percentText;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The progress updaters read processedCount when they run, so it is reset before the loop
        // starts counting.
        activity.processedCount = 0;

        for (int i = 0; i < activity.adapter.items.size(); i++) {
            if (activity.adapter.items.get(i).getState() == View.VISIBLE) {

                File delFile = new File(activity.adapter.items.get(i).getPath());
                String filesName = delFile.getName();

                // When the path is missing, the same name without a case-insensitive .lock suffix
                // is deleted instead, e.g. a.jpg.lock becomes a.jpg; names of five characters or
                // fewer are kept whole.
                if (delFile.exists()) {
                    delFile.delete();
                } else {
                    if (filesName.length() > 5
                            && filesName.substring(filesName.length() - 5).equalsIgnoreCase(".lock")) {
                        filesName = filesName.substring(0, filesName.length() - 5);
                    }
                    File delPhoto = new File(delFile.getParent(), filesName);
                    delPhoto.delete();
                }

                // files holds the same objects as adapter.items, copied by addAll in
                // confirmDelete, so remove finds the item; it is removed whatever delete returned.
                activity.files.remove(activity.adapter.items.get(i));

                activity.processedCount++;
                handler.post(new DeleteProgressUpdater(this));
            }
        }

        // Posted after every progress update from this thread, so the finisher runs last on the
        // main looper.
        handler.post(new DeleteFinisher(this));
    }
}
