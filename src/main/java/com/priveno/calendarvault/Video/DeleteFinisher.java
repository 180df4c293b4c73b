/*
 * Runs on the main thread once DeleteTask's loop ends: dismisses its progress dialog, shows the
 * remaining items, shows the empty-state text if none remain, and leaves selection mode.
 */
package com.priveno.calendarvault.Video;

import android.view.View;

class DeleteFinisher implements Runnable {
    final DeleteTask task;

    DeleteFinisher(DeleteTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (task.dialog != null && task.dialog.isShowing())
                task.dialog.dismiss();
        } catch (Exception e) {
        }
        // videos now holds only the items DeleteTask did not delete, so the adapter is given those
        // before videos is emptied.
        task.activity.adapter.setItems(task.activity.videos);
        task.activity.videos.clear();
        if (task.activity.adapter.items.size() == 0) {
            task.activity.emptyView.setVisibility(View.VISIBLE);
            task.activity.emptyView.setText("Tap on (+) icon to hide videos");
        }
        task.activity.exitSelectionMode();
        task.activity.invalidateOptionsMenu();
    }
}
