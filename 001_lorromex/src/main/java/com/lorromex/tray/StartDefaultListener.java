package com.lorromex.tray;

import com.lorromex.common.SOMTray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Default action runs the saved start type, doing nothing when it is "nothing".
 */
final class StartDefaultListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        if (TrayMain.settings.getStartType() != SOMTray.StartType.nothing) {
            TrayMain.access$1500(TrayMain.settings.getStartType());
        }
    }
}
