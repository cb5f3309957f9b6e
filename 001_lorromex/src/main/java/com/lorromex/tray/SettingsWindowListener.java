/*
 * Treats closing the Settings window like the Cancel and OK buttons, by calling close on the
 * Settings.
 */
package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SettingsWindowListener extends WindowAdapter {
    final Settings settings;

    SettingsWindowListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.settings.close();
    }
}
