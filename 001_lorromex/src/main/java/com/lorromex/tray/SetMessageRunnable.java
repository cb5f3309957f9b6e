/*
 * Runnable that sets the given HTML message on the update dialog when it runs.
 */
package com.lorromex.tray;

class SetMessageRunnable implements Runnable {
    SetMessageRunnable(UpdateProgressDialog d, String s) {
        dialog = d;
        message = s;
    }

    public void run() {
        dialog.setMessageHtml(message);
    }

    final UpdateProgressDialog dialog;
    final String message;
}
