/*
 * Menu action that opens one stored screen shot: it records the path in TrayMain.pendingShotPath
 * and then starts the shot process.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.SOMTray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** load a screen shot in the shot viewer */
final class ScreenShotLoadListener implements ActionListener {

    final String path;

    ScreenShotLoadListener(String path) {
        this.path = path;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Log.info("Loading screen shot: " + path);
        // Set first so the path is already in place when the shot process is started.
        TrayMain.pendingShotPath = path;
        TrayMain.startProcess(SOMTray.StartType.shot);
    }
}
