/*
 * Unhides the selected files on a worker thread: for each one it picks a free name in
 * targetFolder, moves the file there, removes the item from the activity's files list and queues
 * the new path for the media scanner. Each move posts an UnhideProgressUpdater and the end posts
 * an UnhideFinisher, both through the main-looper handler, so the finisher runs after every
 * update.
 */
package com.priveno.calendarvault.Image;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Runs off the main thread. It moves each selected item into activity.targetFolder and
 * drops the .lock suffix.
 */
class UnhideTask implements Runnable {
    final ImageHiddenActivity activity;
    final Handler handler;
    final ProgressBar progressBar;
    final TextView progressText;
    final TextView percentText;
    final AlertDialog dialog;

    UnhideTask(ImageHiddenActivity activity,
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
        // The progress updaters read processedCount when they run, so it is reset before counting.
        activity.processedCount = 0;

        for (int i = 0; i < activity.adapter.items.size(); i++) {
            if (activity.adapter.items.get(i).getState() == View.VISIBLE) {

                String itemPath = activity.adapter.items.get(i).getPath();
                String filesName = new File(itemPath).getName();

                // A case-insensitive .lock suffix is dropped, e.g. a.jpg.lock becomes a.jpg; names
                // of five characters or fewer are kept whole.
                if (filesName.length() > 5
                        && filesName.substring(filesName.length() - 5).equalsIgnoreCase(".lock")) {
                    filesName = filesName.substring(0, filesName.length() - 5);
                }

                File dir = new File(activity.targetFolder);
                // mkdir creates only the last folder level, so the parent of targetFolder has to
                // exist already.
                if (!dir.exists()) dir.mkdir();

                String unhidePath = dir + "/" + filesName;
                // If dir/a.jpg exists, numeric prefixes are tried in turn, 1a.jpg, then 2a.jpg and
                // so on, up to 499.
                int fileCount = 1;
                while (fileCount < 500) {
                    File unhideFile = new File(unhidePath);
                    if (unhideFile.exists()) {
                        unhidePath = dir + "/" + fileCount + filesName;
                    } else {
                        break;
                    }
                    fileCount++;
                }

                File sourceFile = new File(activity.adapter.items.get(i).getPath());


                // An item whose .lock file is gone is looked for under the name without the suffix
                // in the same folder.
                if (!sourceFile.exists()) {
                    String sourceName = sourceFile.getName();
                    if (sourceName.length() > 5
                            && sourceName.substring(sourceName.length() - 5).equalsIgnoreCase(".lock")) {
                        sourceName = sourceName.substring(0, sourceName.length() - 5);
                    }
                    sourceFile = new File(sourceFile.getParent(), sourceName);
                }

                File targetFile = new File(unhidePath);

                try {
                    FileUtils.moveFile(sourceFile, targetFile);



                    // Only a moved item leaves files, so the finisher's list keeps any item that
                    // could not be moved.
                    activity.files.remove(activity.adapter.items.get(i));
                } catch (IOException e) {
                    // On IOException a copy-and-delete is tried instead; if that fails too, the
                    // item stays in the list and is neither scanned nor counted.
                    if (!activity.moveFileSafely(sourceFile, targetFile)) continue;
                    activity.files.remove(activity.adapter.items.get(i));
                }


                // Queued for the media scanner once the file has moved.
                activity.scannedPaths.add(unhidePath);

                // Counted only after a successful move, so the bar can stop short of selectedCount
                // when moves fail.
                activity.processedCount++;

                handler.post(new UnhideProgressUpdater(this));
            }
        }

        handler.post(new UnhideFinisher(this));
    }
}
