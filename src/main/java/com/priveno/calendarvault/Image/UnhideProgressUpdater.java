/*
 * Posted to the main thread once per moved file, it shows processedCount out of selectedCount on
 * the bar, the count label and the percentage.
 */
package com.priveno.calendarvault.Image;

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

            // Integer division truncates: 2 of 3 gives 66%.
            int pct = (task.activity.processedCount * 100) / task.activity.selectedCount;
            task.percentText.setText(pct + "%");
        } catch (Exception e) {
        }
    }
}
