/*
 * Runs after a child process is launched. It blocks until that process exits. It then ends the
 * whole application for the nothing start type, or clears the matching process reference in
 * TrayMain.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.ProcessRunner;
import com.lorromex.common.SOMTray;

final class StartupCompletionRunnable implements Runnable {

    final ProcessRunner process;
    final SOMTray.StartType startType;

    StartupCompletionRunnable(ProcessRunner process, SOMTray.StartType startType) {
        this.process = process;
        this.startType = startType;
    }

    @Override
    public void run() {
        // wait for process to complete
        try {
            process.waitForExit();
        }
        catch (InterruptedException ex) {
            // An interrupt is only logged; the cleanup below still runs as if the process had
            // exited.
            Log.error(ex);
        }

        // exit app if they are using nothing as the start type
        if (startType == SOMTray.StartType.nothing) {
            System.exit(0);
        }

        // clean up
        if (startType != SOMTray.StartType.shot) {
            // Every start type other than shot shares recorderProcess; shot runs clear shotProcess
            // and then rebuild the history menu.
            TrayMain.recorderProcess = null;
        }
        else {
            TrayMain.shotProcess = null;
            TrayMain.refreshHistoryMenu();
        }
    }
}
