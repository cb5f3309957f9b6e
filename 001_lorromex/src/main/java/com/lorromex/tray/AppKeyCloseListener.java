/*
 * Action handler that cancels the given GetAppKeyDialog, the same outcome AppKeyWindowListener
 * gives when that dialog's window is closed.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AppKeyCloseListener implements ActionListener {
    final GetAppKeyDialog dialog;

    AppKeyCloseListener(GetAppKeyDialog getAppKeyDialog) {
        this.dialog = getAppKeyDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.cancel();
    }
}
