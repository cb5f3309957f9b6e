package com.lorromex.tray;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.lorromex.common.CommandServer;
import com.lorromex.common.Md5Hash;
import com.lorromex.common.ProcessRunner;
import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.ScreenShot;
import com.lorromex.common.TestApp;
import com.lorromex.common.TrayPreferences;

class TrayTest {

    /**
     * Collects every descendant depth first, not only direct children.
     */
    static List<Component> components(Container c, List<Component> out) {
        for (Component child : c.getComponents()) {
            out.add(child);
            if (child instanceof Container) components((Container) child, out);
        }
        return out;
    }

    /**
     * Reads a private static field of TrayMain.
     */
    static Object field(String name) throws Exception {
        Field f = TrayMain.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void signedSessionCallbackIsStoredAndBadOnesAreRefused() throws Exception {
        TestApp.dir();
        TrayMain.settings = new TrayPreferences();
        // Clearing the args shows that refused callbacks below leave them null.
        TrayMain.settings.setArgs(null);
        TrayMain.settings.save();
        // "secret" is the key that request signatures are checked with.
        SessionRequestHandler handler = new SessionRequestHandler("secret", new GetAppKeyDialog("s=secret"));

        // The signature is the MD5 hex of the secret followed by the path, so a wrong secret is
        // refused. So is a path with no signature.
        assertEquals(CommandServer.CommandHandler.Result.error, handler.handle("sess/user/" + Md5Hash.md5Hex("wrong" + "sess/user")));
        assertEquals(CommandServer.CommandHandler.Result.error, handler.handle("sess/user"));
        assertNull(new TrayPreferences().getArgs());

        assertEquals(CommandServer.CommandHandler.Result.ok_and_done, handler.handle("sess/user/" + Md5Hash.md5Hex("secret" + "sess/user")));
        // Worked example: the path "sess/user" is stored as {"user1", "sess"}.
        assertArrayEquals(new String[] { "user1", "sess" }, new TrayPreferences().getArgs());

        // The propage token is Base64 text. "pro-user" is stored as {"pro-user1", ""}.
        String token = java.util.Base64.getEncoder().encodeToString("pro-user".getBytes());
        assertEquals(CommandServer.CommandHandler.Result.ok_and_done, handler.handle("propage/" + token + "/" + Md5Hash.md5Hex("secret" + "propage/" + token)));
        assertArrayEquals(new String[] { "pro-user1", "" }, new TrayPreferences().getArgs());
    }

    @Test
    void historyMenuListsNewestFirstKeepsTheNumberAndDeleteAllKeepsTheOpenShot() throws Exception {
        TestApp.dir();
        ScreenShot.deleteAllShots();
        TrayMain.settings = new TrayPreferences();
        TrayMain.settings.setNumLastScreenShots(2);
        Field menuField = TrayMain.class.getDeclaredField("historyMenu");
        menuField.setAccessible(true);
        Menu menu = new Menu("Screen Shot History");
        menuField.set(null, menu);
        // The 20 ms pauses give each shot a distinct, ordered time for the newest-first listing.
        for (String id : new String[] { "100", "200", "300" }) {
            new ScreenShot(id).commit();
            Thread.sleep(20);
        }
        TrayMain.refreshHistoryMenu();
        // With a limit of 2, "Delete All" is item 3, and the oldest shot "100" is removed from
        // storage, not only hidden.
        assertEquals(4, menu.getItemCount());
        assertEquals("Delete All", menu.getItem(3).getLabel());
        assertEquals(2, ScreenShot.listShots().size());
        assertFalse(ScreenShot.listShots().containsKey("100"));

        // A running shot process with currentShotPath "200" marks that shot as open, so Delete All
        // spares it.
        TrayMain.shotProcess = new ProcessRunner("sleep 5", new java.io.File("."), false);
        TrayMain.currentShotPath = "200";
        new ClearOldFilesListener().actionPerformed(null);
        assertEquals(java.util.Set.of("200"), ScreenShot.listShots().keySet());
        TrayMain.shotProcess.stop();
        TrayMain.shotProcess = null;

        // A limit of 0 removes every shot, and the menu shows only "No Screen Shots".
        TrayMain.settings.setNumLastScreenShots(0);
        TrayMain.refreshHistoryMenu();
        assertEquals("No Screen Shots", menu.getItem(0).getLabel());
        assertTrue(ScreenShot.listShots().isEmpty());
    }

    @Test
    void settingsDialogSavesOnlyWhenConfirmed() throws Exception {
        TestApp.dir();
        TrayPreferences prefs = new TrayPreferences();
        prefs.setClickStartType(StartType.nothing);
        prefs.save();
        // A one-element array lets the lambda and the anonymous dialog share a focus target that
        // can change.
        JTextField[] focused = new JTextField[1];
        EventQueue.invokeAndWait(() -> {
            Settings cancelled = new Settings(prefs);
            components(cancelled.getContentPane(), new ArrayList<Component>()).stream()
                .filter(c -> c instanceof JComboBox).forEach(c -> ((JComboBox) c).setSelectedItem(StartType.shot));
            // Closing without save leaves the dialog unconfirmed and the preferences unchanged.
            cancelled.close();
            assertFalse(cancelled.isConfirmed());

            // Overriding getFocusOwner lets the key listener see the chosen field without real
            // keyboard focus.
            Settings dialog = new Settings(prefs) {
                @Override
                public Component getFocusOwner() {
                    return focused[0];
                }
            };
            List<Component> all = components(dialog.getContentPane(), new ArrayList<Component>());
            List<JTextField> fields = new ArrayList<JTextField>();
            for (Component c : all) {
                if (c instanceof JComboBox) ((JComboBox) c).setSelectedItem(StartType.recorder);
                if (c instanceof JCheckBox) ((JCheckBox) c).setSelected(false);
                if (c instanceof JSpinner) ((JSpinner) c).setValue(4);
                // Only text fields placed directly in the content pane are collected; index 1 ends
                // up as the recorder hotkey in the saved map.
                if (c instanceof JTextField && c.getParent() == dialog.getContentPane()) fields.add((JTextField) c);
            }
            focused[0] = fields.get(1);
            ShortcutKeyListener keys = new ShortcutKeyListener(dialog);
            KeyEvent press = new KeyEvent(focused[0], KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_K, 'k');
            keys.keyPressed(press);
            keys.keyReleased(press);
            assertEquals("CTRL-ALT-K", focused[0].getText());
            focused[0] = fields.get(0);
            // Shift with a letter alone does not make a hotkey, so the field stays empty.
            KeyEvent shifted = new KeyEvent(focused[0], KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_X, 'X');
            keys.keyPressed(shifted);
            keys.keyReleased(shifted);
            assertEquals("", focused[0].getText());
            dialog.save();
            dialog.close();
            assertTrue(dialog.isConfirmed());
        });
        TrayPreferences saved = new TrayPreferences();
        assertEquals(StartType.recorder, saved.getClickStartType());
        assertFalse(saved.isRunAtStartUp());
        assertEquals(4, saved.getNumLastScreenShots());
        assertEquals("CTRL-ALT-K", saved.getHotkeyMap().get(StartType.recorder));

        // keyName gives "K" for a plain key and null for a lone modifier.
        assertEquals("K", Settings.keyName(new KeyEvent(focused[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_K, 'k')));
        assertNull(Settings.keyName(new KeyEvent(focused[0], KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED)));
    }
}
