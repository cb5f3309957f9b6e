/*
 * Cancel listener that closes the held update progress dialog through closeDialog, the same call
 * the close listener makes.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateProgressCancelListener implements ActionListener {

    final UpdateProgressDialog dialog;

    UpdateProgressCancelListener(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.closeDialog();
    }

}
