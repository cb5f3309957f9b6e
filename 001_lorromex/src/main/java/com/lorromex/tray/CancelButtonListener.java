/*
 * Action listener that closes the update progress dialog it was built with, by calling that
 * dialog's closeDialog when the action fires.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    CancelButtonListener(UpdateProgressDialog d) {
        dialog = d;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.closeDialog();
    }

    final UpdateProgressDialog dialog;
}
