/*
 * Window listener that treats the title-bar close as a cancel, matching the Cancel button rather
 * than OK.
 */
package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GetAppKeyWindowListener extends WindowAdapter {

    final GetAppKeyDialog dialog;

    GetAppKeyWindowListener(GetAppKeyDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.cancel();
    }
}
