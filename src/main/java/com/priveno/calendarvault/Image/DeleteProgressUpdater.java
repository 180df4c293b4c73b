/*
 * Posted to the main thread once per deleted file, it shows the shared processedCount against
 * selectedCount on the dialog's bar, count label and percentage.
 */
package com.priveno.calendarvault.Image;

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

            // Integer division truncates: 1 of 3 shows 33%.
            int processedPrcentage = (task.activity.processedCount * 100) / task.activity.selectedCount;
            task.percentText.setText(processedPrcentage + "%");
        } catch (Exception e) {
        }
    }
}
