/*
 * Background work behind the update dialog: after a pause it asks TrayMain whether an update is
 * needed, downloads it if so, and reports each outcome through the dialog's progress, button text
 * and status. Each path past the initial pause sets the button text to Done. Closing the dialog
 * stops the work through a thread interrupt together with TrayMain.downloadCancelled.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

class UpdateCheckTask implements Runnable {
    final UpdateCheckListener listener;
    // The dialog this check reports to; closing it clears TrayMain.updateDialog, not this.
    final UpdateProgressDialog dialog;

    UpdateCheckTask(UpdateCheckListener updateCheckListener) {
        this.listener = updateCheckListener;
        this.dialog = TrayMain.updateDialog;
    }

    @Override
    public void run() {
        boolean updateAvailable;
        try {
            // An interrupt during this 3000 ms wait, as sent when the dialog closes, ends the task
            // before any check is made.
            Thread.sleep(3000);
        }
        catch (InterruptedException e) {
            Log.info("Interrupted before starting check.");
            return;
        }
        try {
            Log.info("Checking for new update");
            updateAvailable = TrayMain.needsUpdate();
        }
        catch (Exception e) {
            Log.error("Failed to check updates.", e);
            this.dialog.setProgress(0);
            this.dialog.setButtonText("Done");
            this.dialog.setStatus("Failed to check for updates!");
            return;
        }
        if (updateAvailable) {
            Log.info("Found new updates.");
            this.dialog.setProgress(0);
            this.dialog.setStatus("Downloading new updates...");
            try {
                boolean restartNeeded = TrayMain.downloadUpdates(new ProgressForwarder(this));
                this.dialog.setProgress(100);
                this.dialog.setButtonText("Done");
                if (restartNeeded) {
                    // The status text is rendered as HTML, so &nbsp; shows as spaces.
                    this.dialog.setStatus("Update successful!&nbsp;&nbsp;(Restart the icon to run new version)");
                } else {
                    this.dialog.setStatus("Update successful!");
                }
                Log.info("Clearing jar list so we'll use new jars.");
                // Reached only after the download succeeds, so a failed or cancelled download
                // keeps the current list.
                TrayMain.classpathJars = null;
            }
            catch (Exception e) {
                this.dialog.setProgress(0);
                this.dialog.setButtonText("Done");
                // A cancel from closing the window is not treated as an error, so the task returns
                // without logging or setting a failure status.
                if (TrayMain.downloadCancelled) return;
                Log.error("Failed to get latest jars.", e);
                this.dialog.setStatus("Failed to downloading new updates!");
            }
        } else {
            this.dialog.setProgress(100);
            this.dialog.setButtonText("Done");
            this.dialog.setStatus("You are running the latest version.");
        }
    }
}
