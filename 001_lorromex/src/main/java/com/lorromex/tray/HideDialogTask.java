/*
 * Runnable that SessionRequestHandler queues on the AWT event thread to hide that handler's dialog
 * once a session is stored.
 */
package com.lorromex.tray;

class HideDialogTask implements Runnable {
    final SessionRequestHandler handler;

    HideDialogTask(SessionRequestHandler sessionRequestHandler) {
        this.handler = sessionRequestHandler;
    }

    @Override
    public void run() {
        this.handler.dialog.setVisible(false);
    }
}
