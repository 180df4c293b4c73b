/*
 * Refreshes the delete dialog's bar, count and percentage from the activity's counters; DeleteTask
 * posts one of these to the main thread after each deleted item.
 */
package com.priveno.calendarvault.Video;

class DeleteProgressUpdater implements Runnable {
    final DeleteTask task;

    DeleteProgressUpdater(DeleteTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.progressBar.setProgress(task.activity.processedCount);
            task.progressText.setText(task.activity.processedCount + "/" + task.activity.selectedCount);
            // Integer math: 3 of 4 done gives 300 / 4 = 75. A selectedCount of 0 throws
            // ArithmeticException, which the empty catch absorbs.
            int percent = (task.activity.processedCount * 100 / task.activity.selectedCount);
            task.percentage.setText(percent + "%");
        } catch (Exception e) {
        }
    }
}
