package com.lorromex.tray;

import com.lorromex.common.ShotHistory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

/**
 * Menu action that removes history entries, keeping only the shot that is open right now.
 */
final class ClearStaleEntriesListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {

        // This is a view of the history map, and entries are removed while it is being iterated.
        // That stays valid only if ShotHistory.remove leaves this iteration intact.
        Set<String> keys = ShotHistory.getEntries().keySet();
        // remove all items except the shot that is currently open
        for (String key: keys) {
            // When there is no shot process or no last path, every entry is removed.
            if (TrayMain.shotProcess == null || TrayMain.lastShotPath == null || !TrayMain.lastShotPath.equals(key)) {
                ShotHistory.remove(key);
            }
        }

        // refresh the menu
        TrayMain.refreshHistoryMenu();
    }
}
