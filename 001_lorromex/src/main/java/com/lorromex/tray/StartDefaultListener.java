/*
 * Starts the process type chosen in settings for a plain tray click, doing nothing when that type
 * is nothing.
 */
package com.lorromex.tray;

import com.lorromex.common.SOMTray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartDefaultListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        if (TrayMain.settings.getClickStartType() != SOMTray.StartType.nothing) {
            TrayMain.startProcess(TrayMain.settings.getClickStartType());
        }
    }
}
