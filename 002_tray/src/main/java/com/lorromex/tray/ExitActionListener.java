/*
 * Menu action that logs and then ends the JVM with status 0, which runs shutdown hooks and
 * deleteOnExit deletions.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitActionListener implements ActionListener {
    
    @Override
    public void actionPerformed(ActionEvent e) {
        Log.info("Exiting...");
        System.exit(0);
    }
}
