/*
 * Action listener that deletes every stored screen shot except the one currently open in a running
 * shot process, then rebuilds the tray's history menu.
 */
package com.lorromex.tray;

import com.lorromex.common.ScreenShot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearOldFilesListener implements ActionListener {
            public void actionPerformed(ActionEvent actionEvent) {
                // clear old files - all except the shot that is currently open
                for (String key : ScreenShot.listShots().keySet()) {
                    // The open shot is kept only while a shot process exists and the current path
                    // matches the key; with no shot process running, every shot is deleted.
                    if (null == TrayMain.shotProcess || null == TrayMain.currentShotPath || !TrayMain.currentShotPath.equals(key)) {
                        ScreenShot.deleteShot(key);
                    }
                }
                // Rebuilt after the loop so the menu no longer lists the deleted shots.
                TrayMain.refreshHistoryMenu();
            }
        }
