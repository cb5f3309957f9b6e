package com.lorromex.tray;

/**
 * Forwards download progress, in percent, to the current progress dialog.
 */
class UpdateProgressCallback implements com.lorromex.tray.ProgressListener {

    final UpdateCheckTask updateTask;

    UpdateProgressCallback(UpdateCheckTask updateTask) {
        this.updateTask = updateTask;
    }

    @Override
    public void setProgress(int progress) {
        // The dialog field is read on every call, so this fails once the dialog is closed and the
        // field is null.
        TrayMain.updateProgressDialog.setProgress(progress);
    }
}
