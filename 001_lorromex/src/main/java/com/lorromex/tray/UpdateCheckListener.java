/*
 * Opens the update progress dialog and starts a background UpdateCheckTask, or, when a dialog is
 * already open, brings that one forward instead of starting a second check. TrayMain.updateDialog
 * is the shared marker of an open check, and UpdateWindowListener clears it when the dialog
 * closes.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateCheckListener implements ActionListener {
    final Image image;

    UpdateCheckListener(Image image) {
        this.image = image;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Log.info("Check for Updates clicked.");
        if (TrayMain.updateDialog != null) {
            Log.info("Update already showing so bring to top.");
            // Toggling always-on-top raises the window above others without leaving it pinned
            // there.
            TrayMain.updateDialog.setAlwaysOnTop(true);
            TrayMain.updateDialog.requestFocusInWindow();
            TrayMain.updateDialog.setAlwaysOnTop(false);
            return;
        }
        TrayMain.downloadCancelled = false;
        // Must be assigned before UpdateCheckTask is built, since its constructor reads this
        // field.
        TrayMain.updateDialog = new UpdateProgressDialog("Checking for new update...");
        Thread updateThread = new Thread(new UpdateCheckTask(this));
        TrayMain.updateDialog.setTitle("Screencast-O-Matic");
        TrayMain.updateDialog.setIconImage(this.image);
        TrayMain.updateDialog.pack();
        TrayMain.updateDialog.setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog: on a 1920x1080 screen a 400x150 dialog lands at 760, 465.
        TrayMain.updateDialog.setLocation(screenSize.width / 2 - TrayMain.updateDialog.getSize().width / 2, screenSize.height / 2 - TrayMain.updateDialog.getSize().height / 2);
        TrayMain.updateDialog.setVisible(true);
        TrayMain.updateDialog.addWindowListener(new UpdateWindowListener(this, updateThread));
        updateThread.start();
    }
}
