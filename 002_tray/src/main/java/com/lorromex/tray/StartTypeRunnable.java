/*
 * Starts the process for the configured click start type, and does nothing when that setting is
 * nothing.
 */
package com.lorromex.tray;

import com.lorromex.common.SOMTray.StartType;

final class StartTypeRunnable implements Runnable {

    public void run() {
        if (TrayMain.appSettings.getClickStartType() != StartType.nothing) {
            TrayMain.startProcess(TrayMain.appSettings.getClickStartType());
        }
    }
}
