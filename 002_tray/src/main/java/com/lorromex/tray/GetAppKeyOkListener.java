/*
 * OK button action that calls the dialog's close, whereas the Cancel button and window close call
 * cancel.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GetAppKeyOkListener implements ActionListener {

    final GetAppKeyDialog dialog;

    GetAppKeyOkListener(GetAppKeyDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.close();
    }
}
