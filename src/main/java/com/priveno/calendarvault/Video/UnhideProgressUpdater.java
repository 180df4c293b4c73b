/*
 * Refreshes the unhide dialog's bar, count and percentage from the activity's counters; UnhideTask
 * posts one after each moved item.
 */
package com.priveno.calendarvault.Video;

class UnhideProgressUpdater implements Runnable {
    final UnhideTask task;

    UnhideProgressUpdater(UnhideTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.progressBar.setProgress(task.activity.processedCount);
            task.progressText.setText(task.activity.processedCount + "/" + task.activity.selectedCount);
            // Example: 1 of 3 gives 100 / 3 = 33 with integer division; a selectedCount of 0
            // throws ArithmeticException and the catch absorbs it.
            int percent = (task.activity.processedCount * 100 / task.activity.selectedCount);
            task.percentage.setText(percent + "%");
        } catch (Exception e) {
        }
    }
}
