/*
 * Apply button handler that saves the current Settings and, unlike the OK and Cancel handlers,
 * does not close them.
 */
package com.lorromex.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsApplyListener implements ActionListener {
    final Settings settings;

    SettingsApplyListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.settings.save();
    }
}
