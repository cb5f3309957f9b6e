package com.lorromex.tray;

import com.lorromex.common.ProcessRunner;

// Stops any started processes and the native listener.
final class ShutdownCleanupTask implements Runnable {
    @Override
    public void run() {
        // Each field is read once, since a completion thread may clear it at the same time, and is
        // cleared after stop, so a second run does nothing for processes already stopped.
        ProcessRunner recorder = TrayMain.recorderProcess;
        if (recorder != null) {
            recorder.stop();
            TrayMain.recorderProcess = null;
        }

        ProcessRunner shot = TrayMain.shotProcess;
        if (shot != null) {
            shot.stop();
            TrayMain.shotProcess = null;
        }

        com.lorromex.Native.stopListner();
    }
}
