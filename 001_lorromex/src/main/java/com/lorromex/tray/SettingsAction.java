/*
 * Handles the tray's Settings command by opening a Settings dialog on the shared TrayMain.settings
 * and centering it on the screen. After setVisible returns, a confirmed dialog causes the saved
 * preferences to be applied again: every StartType menu item except nothing gets a new label and
 * font, run-at-startup is re-registered, and hotkeys are registered again.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.SOMTray.StartType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsAction implements ActionListener {
    final Image image;

    SettingsAction(Image image) {
        this.image = image;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Log.info("Settings clicked.");

        Settings dialog = new Settings(TrayMain.settings);

        dialog.setTitle("Settings");
        dialog.setIconImage(image);

        dialog.pack();

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centering subtracts half the dialog size from half the screen size, so a 400x300 dialog
        // on a 1920x1080 screen is placed at (760, 390).
        dialog.setLocation((dim.width / 2) - (dialog.getSize().width / 2),
                           (dim.height / 2) - (dialog.getSize().height / 2));

        dialog.setVisible(true);

        if (dialog.isConfirmed()) {
            for (StartType type : StartType.values()) {
                if (type != StartType.nothing) {
                    TrayMain.menuItems.get(type).setLabel(TrayMain.menuLabel(type));
                    TrayMain.menuItems.get(type).setFont(new Font("Arial", type == TrayMain.settings.getClickStartType() ? Font.BOLD : Font.PLAIN, 12));
                }
            }

            TrayMain.setupRunAtStartup(TrayMain.settings.isRunAtStartUp());

            TrayMain.registerHotKeys();
        }
    }
}
