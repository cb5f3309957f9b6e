package com.lorromex.tray;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A single left click on the tray icon runs the click start type, as the default action does.
 */
final class TrayMouseListener extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
            new StartDefaultListener().actionPerformed(null);
        }
    }
}
