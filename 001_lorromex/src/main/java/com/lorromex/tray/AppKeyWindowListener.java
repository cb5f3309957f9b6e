/*
 * Window listener that treats closing the GetAppKeyDialog window like its cancel control, calling
 * cancel on the dialog.
 */
package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AppKeyWindowListener extends WindowAdapter {
    final GetAppKeyDialog dialog;

    AppKeyWindowListener(GetAppKeyDialog getAppKeyDialog) {
        this.dialog = getAppKeyDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.dialog.cancel();
    }
}
