package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The OK button calls close, the same as closing the window.
 */
class SettingsOkListener implements ActionListener {

    final Settings settings;

    SettingsOkListener(Settings settings) {
        this.settings = settings;
    }
    public void actionPerformed(ActionEvent e) {
        settings.close();
    }
}
