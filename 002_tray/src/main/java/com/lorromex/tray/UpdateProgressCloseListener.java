/*
 * Action listener that calls closeDialog on the held update progress dialog, just as the cancel
 * listener does.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateProgressCloseListener implements ActionListener {

    final UpdateProgressDialog dialog;

    UpdateProgressCloseListener(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.closeDialog();
    }
}
