/*
 * Tray default action that starts the process for the configured click start type, doing nothing
 * when that type is nothing.
 */
package com.lorromex.tray;

import com.lorromex.common.SOMTray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TrayDefaultActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {
        // handle default action
        if (TrayMain.appSettings.getClickStartType() != SOMTray.StartType.nothing) {
            TrayMain.startProcess(TrayMain.appSettings.getClickStartType());
        }
    }
}
