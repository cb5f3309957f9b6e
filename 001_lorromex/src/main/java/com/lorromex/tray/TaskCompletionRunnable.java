package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.ProcessRunner;
import com.lorromex.common.SOMTray;

final class TaskCompletionRunnable implements Runnable {
    TaskCompletionRunnable(ProcessRunner x, SOMTray.StartType type) {
        task = x;
        startType = type;
    }

    public void run() {
        try {
            task.waitForExit();
        }
        catch (InterruptedException e) {
            Log.error(e);
        }

        if (startType == SOMTray.StartType.nothing) System.exit(0);

        if (startType != SOMTray.StartType.shot)
            TrayMain.recorderProcess = null;
        else {
            TrayMain.shotProcess = null;
            TrayMain.refreshHistoryMenu();
        }
    }

    final ProcessRunner task;
    final SOMTray.StartType startType;
}
