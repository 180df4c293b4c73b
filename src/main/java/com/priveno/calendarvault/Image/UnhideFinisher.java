/*
 * Runs on the main thread after UnhideTask ends: it closes the progress dialog, asks the media
 * scanner to index the moved files, gives the adapter the items left, shows the empty message when
 * none remain and leaves selection mode.
 */
package com.priveno.calendarvault.Image;

import android.view.View;

class UnhideFinisher implements Runnable {
    final UnhideTask task;

    UnhideFinisher(UnhideTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (task.dialog != null && task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
        } catch (Exception e) {
        }

        // Scan unhidden files
        task.activity.scanMediaFiles();

        // Update adapter
        task.activity.adapter.setItems(task.activity.files);
        // Emptied once handed to the adapter, so files holds items only between a snapshot and a
        // finisher.
        task.activity.files.clear();

        if (task.activity.adapter.items.size() == 0) {
            task.activity.emptyView.setVisibility(View.VISIBLE);
            task.activity.emptyView.setText("Tap on (+) icon to hide images");
        }

        task.activity.resetSelection();
        task.activity.invalidateOptionsMenu();
    }
}
