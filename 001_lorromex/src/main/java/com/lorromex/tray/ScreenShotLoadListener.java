/*
 * Menu action that opens a saved screen shot by storing its path in shared tray state and starting
 * the shot process.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.SOMTray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ScreenShotLoadListener implements ActionListener {
    ScreenShotLoadListener(String shotName)
    {
        this.shotName = shotName;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        Log.info("Loading screen shot: " + shotName);
        // The path is stored in the shared field before startProcess is called.
        TrayMain.pendingShotPath = shotName;
        TrayMain.startProcess(SOMTray.StartType.shot);
    }

    final String shotName;
}
