/*
 * Runs on the worker thread started by StartProcessActionListener, logs the chosen start type and
 * calls TrayMain.startProcess with it.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.ThreadUtils;

class StartClickTask implements Runnable {

    final StartProcessActionListener listener;

    StartClickTask(StartProcessActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Short pause before taking a shot.
        if (listener.startType == StartType.shot) {
            // This wait happens on the worker thread, so the event thread is not blocked for these
            // 500 ms.
            ThreadUtils.sleep(500L);
        }

        Log.info("Clicked: " + listener.startType);
        TrayMain.startProcess(listener.startType);
    }
}
