/*
 * Window listener that routes a close request on the window to the update progress dialog's
 * closeDialog.
 */
package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter {
    CloseWindowListener(UpdateProgressDialog d) {
        dialog = d;
    }

    public void windowClosing(WindowEvent e) {
        dialog.closeDialog();
    }

    final UpdateProgressDialog dialog;
}
