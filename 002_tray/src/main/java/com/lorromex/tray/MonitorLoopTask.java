package com.lorromex.tray;

/**
 * Touches the monitor file every 2 s and runs the task once if the file is gone.
 */
class MonitorLoopTask implements Runnable {

    final FileMonitor monitor;
    final Runnable task;

    MonitorLoopTask(FileMonitor monitor, Runnable task){
        this.monitor = monitor;
        this.task = task;
    }

    public void run() {
        while (monitor.running){
            // An interrupt only cuts the wait short; the loop goes on while running is true.
            try {Thread.sleep(2000);} catch (InterruptedException e) {}
            if (!monitor.touch()){
                task.run();
                break;
            }
        }
    }
}
