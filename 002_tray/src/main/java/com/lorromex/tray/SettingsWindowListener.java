/*
 * Routes the window's close box to Settings.close, the same call the OK button listener makes.
 */
package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SettingsWindowListener extends WindowAdapter {

    final Settings settings;

    SettingsWindowListener(Settings settings) {
        this.settings = settings;
    }

    public void windowClosing(WindowEvent e) {
        settings.close();
    }

}
