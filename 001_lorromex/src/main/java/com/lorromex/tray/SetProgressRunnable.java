/*
 * Runnable that shows a concrete progress value on the update dialog's progress bar.
 */
package com.lorromex.tray;

class SetProgressRunnable implements Runnable {
    SetProgressRunnable(UpdateProgressDialog d, int i) {
        dialog = d;
        progress = i;
    }

    public void run() {
        // Leaves indeterminate mode first so that the value set next is displayed.
        dialog.m_progressForUpdate.setIndeterminate(false);
        dialog.m_progressForUpdate.setValue(progress);
    }

    final UpdateProgressDialog dialog;
    final int progress;
}
