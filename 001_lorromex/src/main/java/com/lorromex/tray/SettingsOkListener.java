/*
 * OK button handler that calls close on the Settings it was built with.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsOkListener implements ActionListener {
    final Settings settings;

    SettingsOkListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.settings.close();
    }
}
