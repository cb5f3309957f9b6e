/*
 * Turns key presses in a Settings text field into a shortcut string such as SHIFT-CTRL-A, using
 * COMMAND for the meta key and OPTION for alt on a Mac, and on release clears any text that is not
 * a non-shift modifier combination ending in a single-character key.
 */
package com.lorromex.tray;

import com.lorromex.common.Platform;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

class ShortcutKeyListener implements KeyListener {
    final Settings settings;

    ShortcutKeyListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Consumed so typed characters never reach the field; its text is set only by keyPressed.
        e.consume();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        String altName = Platform.isMac() ? "OPTION" : "ALT";
        String ctrlName = Platform.isMac() ? "COMMAND" : "CTRL";
        String shortcut = "";
        if (e.isShiftDown()) {
            shortcut = shortcut + "SHIFT";
        }
        if (e.isControlDown() && !Platform.isMac() || e.isMetaDown() && Platform.isMac()) {
            shortcut = shortcut + (shortcut.length() == 0 ? ctrlName : "-" + ctrlName);
        }
        if (e.isAltDown()) {
            shortcut = shortcut + (shortcut.length() == 0 ? altName : "-" + altName);
        }
        // A key name is appended only after at least one modifier, so pressing a bare key leaves
        // the field empty.
        if (shortcut.length() > 0 && Settings.keyName(e) != null) {
            shortcut = shortcut + "-" + Settings.keyName(e);
        }
        JTextField field = (JTextField) this.settings.getFocusOwner();
        field.setText(shortcut);
        e.consume();
    }

    @Override
    public void keyReleased(KeyEvent e) {
        JTextField field = (JTextField) this.settings.getFocusOwner();
        String text = field.getText();
        // only a modifier combination ending in a single key is accepted
        if (text.length() > 2 && text.charAt(text.length() - 2) != '-') {
            // For example CTRL-A is kept, while CTRL alone or CTRL-F1 lands here because the
            // second-to-last character is not a hyphen.
            field.setText("");
        }
        if (text.matches("SHIFT-\\w")) {
            field.setText("");
        }
        e.consume();
    }
}
