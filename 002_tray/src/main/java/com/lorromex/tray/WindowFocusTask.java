/*
 * Raises the update notice dialog by briefly setting it always-on-top, requesting focus, then
 * clearing the flag.
 */
package com.lorromex.tray;

final class WindowFocusTask implements Runnable {
    @Override
    public void run() {
        TrayMain.updateNotifyDialog.setAlwaysOnTop(true);
        TrayMain.updateNotifyDialog.requestFocusInWindow();
        TrayMain.updateNotifyDialog.setAlwaysOnTop(false);
    }
}
