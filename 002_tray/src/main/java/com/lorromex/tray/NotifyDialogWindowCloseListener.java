/*
 * Passes the update notification dialog's window-closing event to the dialog's own close method,
 * as the escape action does.
 */
package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NotifyDialogWindowCloseListener extends WindowAdapter {

    final NotifyUpdateAvailableDialog dialog;

    NotifyDialogWindowCloseListener(NotifyUpdateAvailableDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.close();
    }
}
