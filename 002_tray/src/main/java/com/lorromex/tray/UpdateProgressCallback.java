/*
 * Forwards download progress to the dialog captured by the UpdateCheckTask; that dialog's
 * setProgress posts the value to the event thread.
 */
package com.lorromex.tray;

class UpdateProgressCallback implements ProgressListener {

    final UpdateCheckTask updateTask;

    UpdateProgressCallback(UpdateCheckTask updateTask) {
        this.updateTask = updateTask;
    }

    @Override
    public void setProgress(int progress) {
        updateTask.dialog.setProgress(progress);
    }
}
