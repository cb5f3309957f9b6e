/*
 * Keeps a heartbeat file at path + ".ms". The constructor creates that file, marks it for deletion
 * at JVM exit and starts a thread running MonitorLoopTask. That loop touches the file and runs the
 * given task once the file is gone. The static isFresh checks the same path by the file's age,
 * without needing a FileMonitor instance.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

import java.io.File;
import java.io.IOException;

public class FileMonitor {

    public static boolean isFresh(String path){
        File f = monitorFile(path);
        if (f.exists()) {
            try {
                long t = f.lastModified();
                long now = System.currentTimeMillis();
                // Fresh means modified at most 3000 ms ago: touched 2500 ms ago is fresh, 3500 ms
                // ago is not. The loop touches every 2000 ms, which leaves a 1 s margin.
                if (now - t > 3000){
                    return false;
                }
                return true;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    private Thread monitorThread;
    private String path;
    /**
     * Read by the loop on each pass; setting it false stops the loop after its current sleep.
     */
    boolean running = true;

    /**
     * Throws if the monitor file cannot be created; it already existing is not an error.
     */
    public FileMonitor(String path, Runnable task){
        this.path = path;
        try {
            monitorFile(path).createNewFile();
        } catch (IOException e) {
            throw new RuntimeException("Failed to create file: " + monitorFile(path));
        }
        monitorFile(path).deleteOnExit();
        Log.info("Starting monitor for: " + path);
        monitorThread = new Thread(new MonitorLoopTask(this, task), "MonitorTaskThread");
        monitorThread.start();
    }

    /**
     * Returns false once the file has been removed, which MonitorLoopTask treats as the cue to run
     * its task and stop.
     */
    synchronized final boolean touch() {
        File f = monitorFile(path);

        if (!f.exists()) {
            return false;
        }
        else {
            f.setLastModified(System.currentTimeMillis());
            return true;
        }
    }

    private static File monitorFile(String path){
        return new File(path + ".ms");
    }
}
