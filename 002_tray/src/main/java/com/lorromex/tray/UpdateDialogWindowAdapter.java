package com.lorromex.tray;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class UpdateDialogWindowAdapter extends WindowAdapter {
    
    private final Thread thread;

    UpdateDialogWindowAdapter(Thread thread) {
        this.thread = thread;
    }

    /**
     * Marks the download as cancelled and interrupts the update thread once
     * the dialog has been closed.
     * @param windowEvent
     */
    @Override
    public void windowClosed(WindowEvent windowEvent) {
        // The flag is set before the interrupt, so the download's failure path sees a cancel and
        // does not log an error.
        TrayMain.downloadCancelled = true;
        thread.interrupt();
        // After this the update code uses only the dialog it was given.
        TrayMain.updateProgressDialog = null;
    }
}
