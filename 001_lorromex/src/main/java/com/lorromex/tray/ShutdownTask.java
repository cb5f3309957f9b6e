package com.lorromex.tray;

import com.lorromex.Native;
import com.lorromex.common.ProcessRunner;

/**
 * Stops any running recorder and screenshot processes and clears them, then stops the native
 * listener.
 */
final class ShutdownTask implements Runnable {
    @Override
    public void run() {
        // Each field is read once, since a completion thread may clear it at the same time.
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
        Native.stopListner();
    }
}
