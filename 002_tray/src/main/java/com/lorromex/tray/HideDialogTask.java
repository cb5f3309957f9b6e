/*
 * Runnable queued on the event thread that hides the dialog held by a DesktopSessionHandler once a
 * session is stored.
 */
package com.lorromex.tray;

class HideDialogTask implements Runnable {

    final DesktopSessionHandler handler;

    HideDialogTask(DesktopSessionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.dialog.setVisible(false);
    }
}
