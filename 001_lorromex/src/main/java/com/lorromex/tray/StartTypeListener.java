/*
 * Action handler bound to one StartType at construction; each click logs that type and passes it
 * to TrayMain.startProcess.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.SOMTray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartTypeListener implements ActionListener {
    final SOMTray.StartType startType;

    StartTypeListener(SOMTray.StartType startType) {
        this.startType = startType;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Log.info("Clicked: " + this.startType);
        TrayMain.startProcess(this.startType);
    }
}
