/*
 * Runnable that, when run, sets the update progress dialog's cancel button label to the stored
 * text.
 */
package com.lorromex.tray;

class SetCancelTextRunnable implements Runnable {

    final String text;
    final UpdateProgressDialog dialog;

    SetCancelTextRunnable(UpdateProgressDialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void run() {
        dialog.buttonCancel.setText(text);
    }
}
