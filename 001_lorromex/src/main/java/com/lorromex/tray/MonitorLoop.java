/*
 * Heartbeat loop for FileMonitor: every 2 seconds it touches the monitor file, and the first time
 * the file is found missing it runs the given task once and stops looping.
 */
package com.lorromex.tray;

class MonitorLoop implements Runnable {
    final Runnable task;
    final FileMonitor monitor;

    MonitorLoop(FileMonitor fileMonitor, Runnable runnable) {
        this.monitor = fileMonitor;
        this.task = runnable;
    }

    @Override
    public void run() {
        while (this.monitor.running) {
            try {
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
            }
            if (this.monitor.touch()) continue;
            this.task.run();
            break;
        }
    }
}
