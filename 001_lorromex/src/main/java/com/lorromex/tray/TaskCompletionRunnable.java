/*
 * Waits for a started process to exit, then clears the tray's reference to that process,
 * refreshing the history menu for shot processes.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.ProcessRunner;
import com.lorromex.common.SOMTray;

final class TaskCompletionRunnable implements Runnable {
    TaskCompletionRunnable(ProcessRunner process, SOMTray.StartType type) {
        this.process = process;
        startType = type;
    }

    public void run() {
        try {
            process.waitForExit();
        }
        catch (InterruptedException e) {
            // An interruption is only logged; the cleanup below still runs as though the process
            // had exited.
            Log.error(e);
        }

        // A process started with type nothing ends the whole application once it exits.
        if (startType == SOMTray.StartType.nothing) System.exit(0);

        if (startType != SOMTray.StartType.shot)
            TrayMain.recorderProcess = null;
        else {
            TrayMain.shotProcess = null;
            TrayMain.refreshHistoryMenu();
        }
    }

    final ProcessRunner process;
    final SOMTray.StartType startType;
}
