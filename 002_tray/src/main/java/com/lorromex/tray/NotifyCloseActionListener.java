/*
 * Close button action for the update notice; it closes the dialog without setting isOk, so the
 * flag keeps whatever value it had.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NotifyCloseActionListener implements ActionListener  {

        final NotifyUpdateAvailableDialog dlg;

        NotifyCloseActionListener(NotifyUpdateAvailableDialog dlg) {
            this.dlg = dlg;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            dlg.close();
        }
    }
