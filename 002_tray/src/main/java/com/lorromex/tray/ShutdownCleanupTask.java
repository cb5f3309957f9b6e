package com.lorromex.tray;

// Stops any started processes and the native listener.
final class ShutdownCleanupTask implements Runnable {
    @Override
    public void run() {
        // Each field is cleared after stop, so a second run does nothing for processes already
        // stopped.
        if (TrayMain.recorderProcess != null) {
            TrayMain.recorderProcess.stop();
            TrayMain.recorderProcess = null;
        }

        if (TrayMain.shotProcess != null) {
            TrayMain.shotProcess.stop();
            TrayMain.shotProcess = null;
        }

        com.lorromex.Native.stopListner();
    }
}
