/*
 * Runnable that switches the update progress dialog's bar out of indeterminate mode and shows the
 * stored progress value.
 */
package com.lorromex.tray;

class SetProgressRunnable implements Runnable {

    final int progress;
    final UpdateProgressDialog dialog;

    SetProgressRunnable(UpdateProgressDialog dialog, int progress) {
        this.dialog = dialog;
        this.progress = progress;
    }

    @Override
    public void run() {
        // made progress so remove animation
        dialog.m_progressForUpdate.setIndeterminate(false);

        // show progress
        dialog.m_progressForUpdate.setValue(progress);
    }
}
