/*
 * Button listener that saves the values of the held settings window when its action fires.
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
    public void actionPerformed(ActionEvent event) {
        settings.save();
    }
}
