/*
 * Ends the JVM with status 0 after logging that the monitor file vanished.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

final class LostMonitorExitTask implements Runnable {
    
    public void run() {
        Log.info("Lost monitor file so exiting...");
        System.exit(0);
    }
}
