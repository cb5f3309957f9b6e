/*
 * Cancel button handler that calls close on the Settings it was built with and does not call save.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsCancelListener implements ActionListener {
    final Settings settings;

    SettingsCancelListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.settings.close();
    }
}
