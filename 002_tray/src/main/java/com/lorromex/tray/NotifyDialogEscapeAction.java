/*
 * Closes the held update notification dialog when its action fires, the same result the dialog's
 * window-closing listener gives.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NotifyDialogEscapeAction implements ActionListener {

    final NotifyUpdateAvailableDialog dialog;

    NotifyDialogEscapeAction(NotifyUpdateAvailableDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.close();
    }
}
