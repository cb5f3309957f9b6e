/*
 * Action handler that logs a message and then ends the whole JVM with exit status 0.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        Log.info("Exiting...");
        System.exit(0);
    }
}
