/*
 * Timer task that checks for updates at most once every seven days. It records the check time in
 * the shared update preferences. When TrayMain reports that a download is needed, it also fetches
 * the notification HTML and caches it there. It then saves the preferences.
 */
package com.lorromex.tray;

import com.lorromex.common.Constants;
import com.lorromex.common.Downloader;
import com.lorromex.common.Log;

import java.util.Date;
import java.util.TimerTask;

final class AutoUpdateCheckTask extends TimerTask {

    @Override
    public void run() {
        // A missing lastCheck defaults to 0, so the very first run always passes the week test (7
        // × 24 × 3600 × 1000 = 604800000 ms).
        Long lastCheck = (Long) TrayMain.updatePrefs.get("lastCheck", 0L);
        // check at most once a week
        if ((System.currentTimeMillis() - lastCheck) > 604800000L) {
            Log.info("AUTOUPDATE: Time to check for new updates.");

            // update last check time
            TrayMain.updatePrefs.put("lastCheck", System.currentTimeMillis());

            // The new check time is already stored, so a failed check still waits a full week
            // before the next try.
            try {
                if (TrayMain.needsUpdateDownload()) {
                    Log.info("AUTOUPDATE: Got new updates so fetching notify update html.");

                    // Fetch html to display in the update notification.
                    String notifyUpdateHtml = Downloader.fetch(Constants.baseUrl + "/getnotifyupdatehtml");
                    TrayMain.updatePrefs.put("notifyUpdateHtml", notifyUpdateHtml);
                }
                else {
                    Log.info("AUTOUPDATE: NO new updates found.");
                }
            }
            catch (Exception ex) {
                Log.error("AUTOUPDATE: Failed to check for updates.", ex);
            }

            // Saved after both success and failure, so the new lastCheck persists either way.
            TrayMain.updatePrefs.save(true);
        }
        else {
            Log.info("AUTOUPDATE: Not time to check for updates yet. (lastchecked: " + new Date(lastCheck) + ")");
        }
    }
}
