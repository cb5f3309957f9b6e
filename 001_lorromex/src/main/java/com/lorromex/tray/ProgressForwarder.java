/*
 * Passes progress values from the update download straight to the UpdateCheckTask's own dialog,
 * without scaling.
 */
package com.lorromex.tray;

class ProgressForwarder implements ProgressListener {
    final UpdateCheckTask updateTask;

    ProgressForwarder(UpdateCheckTask updateCheckTask) {
        this.updateTask = updateCheckTask;
    }

    @Override
    public void setProgress(int i) {
        this.updateTask.dialog.setProgress(i);
    }
}
