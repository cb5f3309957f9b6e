/*
 * MonitorLoop's task for a lost monitor file: logs, then exits the JVM with status 0.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

final class ExitOnMonitorLost implements Runnable {
    @Override
    public void run() {
        Log.info("Lost monitor file so exiting...");
        System.exit(0);
    }
}
