/*
 * Opens a centred settings dialog titled with this menu label. Once the user confirms, it
 * refreshes the tray menu's labels and fonts and reapplies the startup and hot-key settings.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.SOMTray.StartType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsActionListener implements ActionListener {

    final String label;

    SettingsActionListener(String label) {
        this.label = label;
    }

    public void actionPerformed(ActionEvent e) {
        Log.info(label + " clicked.");

        // The dialog is read with isConfirmed only after setVisible returns, which assumes a modal
        // dialog.
        final Settings dlg = new Settings(TrayMain.appSettings);

        dlg.setTitle(label);
        dlg.setIconImage(TrayMain.dialogIcon);
        dlg.pack();

        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring example: a 1920-wide screen and a 400-wide dialog give x = 960 - 200 = 760;
        // pack runs first so that getSize returns the laid-out size.
        dlg.setLocation(dimScreen.width / 2 - dlg.getSize().width / 2, dimScreen.height / 2 - dlg.getSize().height / 2);
        dlg.setVisible(true);

        if (dlg.isConfirmed()) {
            for (StartType start : StartType.values()) {
                // The nothing type is skipped; every other type is looked up in menuItems.
                if (start != StartType.nothing) {
                    TrayMain.menuItems.get(start).setLabel(TrayMain.menuLabel(start));
                    // Only the type that a click starts is bold, so after a change the previous
                    // default returns to plain.
                    int style = start == TrayMain.appSettings.getClickStartType() ? Font.BOLD : Font.PLAIN;
                    TrayMain.menuItems.get(start).setFont(new Font("Arial", style, 12));
                }
            }

            // Startup registration and hot keys are reapplied from the saved settings only after
            // the dialog is confirmed.
            TrayMain.setupRunAtStartup(TrayMain.appSettings.isRunAtStartUp());
            TrayMain.registerHotKeys();
        }
    }
}
