package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the current settings.
 */
class SettingsButtonListener implements ActionListener {
    final Settings settings;

    SettingsButtonListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.settings.save();
    }
}
