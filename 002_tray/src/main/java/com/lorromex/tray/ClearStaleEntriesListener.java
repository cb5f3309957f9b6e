package com.lorromex.tray;

import com.lorromex.common.ScreenShot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

/**
 * Menu action that removes history entries, keeping only the shot that is open right now.
 */
final class ClearStaleEntriesListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {

        // listShots returns a new map, so removing shots does not disturb this iteration.
        Set<String> keys = ScreenShot.listShots().keySet();
        // remove all items except the shot that is currently open
        for (String key: keys) {
            // When there is no shot process or no last path, every entry is removed.
            if (TrayMain.shotProcess == null || TrayMain.lastShotPath == null || !TrayMain.lastShotPath.equals(key)) {
                ScreenShot.deleteShot(key);
            }
        }

        // refresh the menu
        TrayMain.refreshHistoryMenu();
    }
}
