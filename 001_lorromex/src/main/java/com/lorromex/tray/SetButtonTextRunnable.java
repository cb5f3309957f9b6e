/*
 * Runnable that puts the given text on the dialog's cancel button when it runs.
 */
package com.lorromex.tray;

class SetButtonTextRunnable implements Runnable {
    SetButtonTextRunnable(UpdateProgressDialog d, String s) {
        dialog = d;
        text = s;
    }

    public void run() {
        dialog.buttonCancel.setText(text);
    }

    final UpdateProgressDialog dialog;
    final String text;
}
