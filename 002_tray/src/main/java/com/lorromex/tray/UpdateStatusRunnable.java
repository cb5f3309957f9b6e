/*
 * Runnable that, when run, shows the stored status text as the update progress dialog's message.
 */
package com.lorromex.tray;

class UpdateStatusRunnable implements Runnable {

    final String status;
    final UpdateProgressDialog dialog;

    UpdateStatusRunnable(UpdateProgressDialog dialog, String status) {
        this.dialog = dialog;
        this.status = status;
    }

    @Override
    public void run() {
        dialog.setMessage(status);
    }
}
