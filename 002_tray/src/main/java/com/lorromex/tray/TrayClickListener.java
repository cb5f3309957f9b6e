package com.lorromex.tray;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A single left click on the tray icon runs the default start type, as the default action does.
 */
final class TrayClickListener extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent event) {
        // Only a single left click acts; double clicks and other buttons do nothing here.
        if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1) {
            new TrayDefaultActionListener().actionPerformed(null);
        }
    }
}
