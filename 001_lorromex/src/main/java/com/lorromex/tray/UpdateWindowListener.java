/*
 * Cancels a running update check when its dialog closes: sets TrayMain.downloadCancelled before
 * interrupting the task thread, so the task's error path sees the cancel, then clears
 * TrayMain.updateDialog so the next click opens a fresh dialog.
 */
package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UpdateWindowListener extends WindowAdapter {
    final Thread thread;
    final UpdateCheckListener updateListener;

    UpdateWindowListener(UpdateCheckListener updateCheckListener, Thread thread) {
        this.updateListener = updateCheckListener;
        this.thread = thread;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        TrayMain.downloadCancelled = true;
        this.thread.interrupt();
        TrayMain.updateDialog = null;
    }
}
