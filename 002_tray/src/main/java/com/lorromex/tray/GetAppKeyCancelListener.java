/*
 * Cancel button action that forwards a click to the dialog's cancel, the same call the
 * window-close listener makes.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GetAppKeyCancelListener implements ActionListener {

    final GetAppKeyDialog dialog;

    GetAppKeyCancelListener(GetAppKeyDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.cancel();
    }
}
