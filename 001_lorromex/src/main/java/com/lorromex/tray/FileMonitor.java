/*
 * Keeps a heartbeat file, named by the given path plus ".ms", recently modified so that other
 * processes can tell this one is still running. The constructor creates the file, marks it for
 * deletion when the JVM exits and starts a MonitorLoop thread that calls touch on a timer.
 * isMonitorAlive is the reader side and judges liveness only by whether the file exists and how
 * old its modification time is.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

import java.io.File;
import java.io.IOException;

public class FileMonitor {
    private String path;
    private Thread monitorThread;
    /**
     * MonitorLoop keeps beating only while this stays true.
     */
    boolean running = true;

    public FileMonitor(String path, Runnable runnable) {
        this.path = path;
        try {
            FileMonitor.monitorFile(this.path).createNewFile();
        }
        catch (IOException e) {
            throw new RuntimeException("Failed to create file: " + FileMonitor.monitorFile(this.path));
        }
        FileMonitor.monitorFile(this.path).deleteOnExit();
        Log.info("Starting monitor for: " + this.path);
        MonitorLoop monitorLoop = new MonitorLoop(this, runnable);
        this.monitorThread = new Thread(monitorLoop, "MonitorTaskThread");
        this.monitorThread.start();
    }

    // the owning process touches the file every two seconds
    public static boolean isMonitorAlive(String path) {
        long lastModified;
        File file = FileMonitor.monitorFile(path);
        if (!file.exists()) {
            return false;
        }
        try {
            lastModified = file.lastModified();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // With touches every 2000 ms, a 3000 ms limit leaves 1000 ms of slack, so a file last
        // touched 3500 ms ago counts as dead.
        if (System.currentTimeMillis() - lastModified > 3000) {
            return false;
        }
        return true;
    }

    final synchronized boolean touch() {
        File file = FileMonitor.monitorFile(this.path);
        if (!file.exists()) {
            return false;
        }
        file.setLastModified(System.currentTimeMillis());
        return true;
    }

    private static File monitorFile(String path) {
        return new File(path + ".ms");
    }
}
