/*
 * Runs one update check for the progress dialog that is current when the task is built. After a 3
 * s pause it asks TrayMain whether a download is needed, and if so it downloads while streaming
 * progress into the dialog. Every path that reaches the check ends by setting the final text
 * "Done". A status line is also set on each path except a cancelled download. The task must be
 * created after TrayMain.updateProgressDialog is set, because that field is read only at
 * construction.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

final class UpdateCheckTask implements Runnable {
    // The dialog this check reports to; closing it clears TrayMain.updateProgressDialog, not this.
    final UpdateProgressDialog dialog = TrayMain.updateProgressDialog;

    @Override
    public void run() {
        // An interrupt during the pause ends the task without touching the dialog.
        try {
            Thread.sleep(3000);
        }
        catch (InterruptedException e) {
            Log.info("Interrupted before starting check.");
            return;
        }

        boolean done = false;
        boolean needsUpdate = false;
        try {
            Log.info("Checking for new update");
            needsUpdate = TrayMain.needsUpdateDownload();
        }
        catch (Exception e) {
            Log.error("Failed to check updates.", e);
            dialog.setProgress(0);
            dialog.setFinalText("Done");
            dialog.setStatusText("Failed to check for updates!");
            done = true;
        }

        // done marks a failed check, so neither branch below runs after the error message has been
        // set.
        if (!done && needsUpdate) {
            Log.info("Found new updates.");
            dialog.setProgress(0);
            dialog.setStatusText("Downloading new updates...");
            try {
                boolean restart = TrayMain.downloadAll(new UpdateProgressCallback(this));
                dialog.setProgress(100);
                dialog.setFinalText("Done");
                if (restart) {
                    // The &nbsp; entities rely on setMessage rendering HTML.
                    dialog.setStatusText("Update successful!&nbsp;&nbsp;(Restart app to run new version)");
                }
                else {
                    dialog.setStatusText("Update successful!");
                }
                Log.info("Clearing jar list so we'll use new jars.");
                // Nulled only after a successful download; a failed or cancelled download keeps
                // the current list.
                TrayMain.classpathEntries = null;

            }
            catch (Exception e) {
                dialog.setProgress(0);
                dialog.setFinalText("Done");
                // A cancelled download still resets the progress to 0 and shows Done, but it
                // leaves the status text unchanged and logs nothing.
                if (!TrayMain.downloadCancelled) {
                    Log.error("Failed to get latest jars.", e);
                    dialog.setStatusText("Failed to download new update!");
                }
            }
        }
        else if (!done) {

            dialog.setProgress(100);
            dialog.setFinalText("Done");
            dialog.setStatusText("You are running the latest version.");
        }
    }
}
