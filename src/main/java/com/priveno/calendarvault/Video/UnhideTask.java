/*
 * Moves each selected video (state View.VISIBLE) out of the hidden folder into
 * activity.targetFolder on a worker thread. It drops a trailing .lock from the name and picks a
 * name not yet taken. Each moved item is removed from the activity's videos list, its new path
 * goes into scannedPaths, processedCount rises and an UnhideProgressUpdater is posted to the main
 * thread; at the end an UnhideFinisher is posted. The activity must set targetFolder,
 * selectedCount and a fresh scannedPaths, and copy the adapter's items into videos, before this
 * runs.
 */
package com.priveno.calendarvault.Video;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

class UnhideTask implements Runnable {
    final VideosHiddenActivity activity;
    final Handler handler;
    final ProgressBar progressBar;
    final TextView progressText;
    final TextView percentage;
    final AlertDialog dialog;

    UnhideTask(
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
                String filePath = activity.adapter.items.get(i).getPath();
                String targetName = new File(filePath).getName();
                // Names longer than 5 characters that end in .lock, in any case, lose that suffix:
                // movie.mp4.LOCK becomes movie.mp4; a name that is exactly .lock is kept as it is.
                if (targetName.length() > 5) {
                    String type = targetName.substring(targetName.length() - 5);
                    if (type.equalsIgnoreCase(".lock")) {
                        targetName = targetName.substring(0, targetName.length() - 5);
                    }
                }

                File targetDir = new File(activity.targetFolder);
                // mkdir creates only the last path level, so the parent of targetFolder must
                // already exist.
                if (!targetDir.exists())
                    targetDir.mkdir();

                // Tries the plain name first, then 1name, 2name and so on: if a.mp4 and 1a.mp4
                // both exist, the result is 2a.mp4. The loop stops once 499name has been set,
                // without checking whether that one exists.
                filePath = targetDir + "/" + targetName;
                int counter = 1;
                while (counter < 500) {
                    File f = new File(filePath);
                    if (f.exists()) {
                        filePath = targetDir + "/" + counter + targetName;
                        counter++;
                    } else {
                        break;
                    }
                }

                // The stored path may be gone after shareSelected renamed the file without .lock;
                // the same suffix rule then finds it under its unlocked name.
                File input = new File(activity.adapter.items.get(i).getPath());
                if (!input.exists()) {
                    String fileName = input.getName();
                    if (fileName.length() > 5) {
                        String type = fileName.substring(fileName.length() - 5);
                        if (type.equalsIgnoreCase(".lock")) {
                            fileName = fileName.substring(0, fileName.length() - 5);
                        }
                    }
                    File fileFolder = new File(input.getParent());
                    input = new File(fileFolder, fileName);
                }

                File output = new File(filePath);
                try {
                    // Commons IO moveFile throws IOException when the move fails, including when
                    // output already exists.
                    org.apache.commons.io.FileUtils.moveFile(input, output);
                    activity.videos.remove(activity.adapter.items.get(i));
                } catch (IOException e) {
                    // an IOException from the copy falls back to a byte copy; an item that copy
                    // fails on too is skipped.
                    if (!activity.moveFileQuietly(input, output)) {
                        // A skipped item stays in videos and is not counted, so processedCount can
                        // end below selectedCount and the bar short of full.
                        continue;
                    }
                    activity.videos.remove(activity.adapter.items.get(i));
                }
                // recorded after either move so the media scanner sees the new file.
                activity.scannedPaths.add(filePath);
                activity.processedCount++;
                handler.post(new UnhideProgressUpdater(this));
            }
        }
        handler.post(new UnhideFinisher(this));
    }
}
