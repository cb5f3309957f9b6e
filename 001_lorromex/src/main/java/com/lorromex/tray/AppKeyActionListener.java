/*
 * Action handler that finishes the GetAppKeyDialog it was built with by calling closeDialog each
 * time its source fires.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AppKeyActionListener implements ActionListener {
    final GetAppKeyDialog dialog;

    AppKeyActionListener(GetAppKeyDialog getAppKeyDialog) {
        this.dialog = getAppKeyDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.closeDialog();
    }
}
