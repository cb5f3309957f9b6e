/*
 * Menu action that logs the click and then hands off to TrayMain.showUpdateProgress.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckUpdatesActionListener implements ActionListener {
    
    @Override
    public void actionPerformed(ActionEvent e) {
        Log.info("Check for Updates clicked.");
        TrayMain.showUpdateProgress();
    }
}
