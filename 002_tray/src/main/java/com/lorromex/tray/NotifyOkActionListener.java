/*
 * OK button action that sets isOk before calling close, so any code reading the flag after the
 * dialog closes sees the acceptance.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NotifyOkActionListener implements ActionListener  {

    final NotifyUpdateAvailableDialog dlg;

    NotifyOkActionListener(NotifyUpdateAvailableDialog dlg) {
        this.dlg = dlg;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dlg.isOk = true;
        dlg.close();
    }
}
