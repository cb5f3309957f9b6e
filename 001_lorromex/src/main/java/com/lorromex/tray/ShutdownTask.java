package com.lorromex.tray;

import com.lorromex.Native;

/**
 * Stops any running recorder and screenshot processes and clears them, then stops the native
 * listener.
 */
final class ShutdownTask implements Runnable {
    @Override
    public void run() {
        if (TrayMain.recorderProcess != null) {
            TrayMain.recorderProcess.stop();
            TrayMain.recorderProcess = null;
        }
        if (TrayMain.shotProcess != null) {
            TrayMain.shotProcess.stop();
            TrayMain.shotProcess = null;
        }
        Native.stopListner();
    }
}
