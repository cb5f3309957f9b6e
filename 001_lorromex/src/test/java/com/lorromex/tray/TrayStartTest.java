package com.lorromex.tray;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Menu;
import java.awt.PopupMenu;
import java.awt.TrayIcon;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lorromex.common.AppDirectory;
import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.ScreenShot;
import com.lorromex.common.Store;
import com.lorromex.common.TestApp;
import com.lorromex.common.TrayPreferences;

/**
 * The older tray started as the program starts it, with Pro args stored and the recorder
 * stand-in installed in the app directory.
 */
class TrayStartTest {
    static File recorderLog;

    /**
     * Runs another JVM with the same classpath and the given home, sending its output to a new
     * file in that home.
     */
    static Process java(String home, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
            "-Duser.home=" + home, "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(home, "out-" + System.nanoTime() + ".log")).start();
    }

    /**
     * Polls up to 150 times 100 ms, 15 s in all, for an exact line. On timeout it returns the
     * file's text, so the failed assertEquals shows what was logged.
     */
    static String waitForLine(File file, String line) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (file.exists()) {
                for (String l : Files.readAllLines(file.toPath())) if (l.equals(line)) return l;
            }
            Thread.sleep(100);
        }
        return file.exists() ? Files.readString(file.toPath()) : "(no file)";
    }

    @BeforeAll
    static void start() throws Exception {
        AppDirectory dir = TestApp.dir();
        // The path is relative, so the tests must run from the module directory next to the stubs
        // build.
        Files.copy(new File("../stubs/target/LorroMexEditor-1.0.jar").toPath(), new File(dir.getDirPath(), "LorroMexEditor-1.0.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        recorderLog = new File(dir.getDirPath(), "LorroMex.log");
        // Deleting the log means waitForLine only sees lines from this run.
        recorderLog.delete();
        ScreenShot.deleteAllShots();
        Store.remove("som-tray");
        TrayPreferences prefs = new TrayPreferences();
        prefs.setArgs(new String[] { "pro user", "key" });
        prefs.setNumLastScreenShots(10);
        // Clearing the map leaves CTRL-ALT-R as the only hotkey, which the menu label below
        // depends on.
        prefs.getHotkeyMap().clear();
        prefs.getHotkeyMap().put(StartType.recorder, "CTRL-ALT-R");
        prefs.save();
        // Starts the tray in this JVM; all tests in the class share its state.
        TrayMain.main(new String[0]);
    }

    @Test
    void showsItsMenuAndASecondStartHandsOpenToTheFirstAndHotkeysStartTheirType() throws Exception {
        PopupMenu popup = ((TrayIcon) TrayTest.field("trayIcon")).getPopupMenu();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < popup.getItemCount(); i++) labels.add(popup.getItem(i).getLabel());
        assertEquals(List.of("Open ProTools Window", "Start Screen Recorder  |  CTRL-ALT-R", "Take Screen Shot", "-", "Screen Shot History", "-", "Exit"), labels);
        // A port above 0 shows the running tray started its command server and saved the port; the
        // default is -1.
        assertTrue(new TrayPreferences().getCommandServerPort() > 0);

        Process second = java(System.getProperty("user.home"), "com.lorromex.tray.TrayMain");
        // A second start exits with 0 after handing over to the first tray. The first tray then
        // runs the recorder with the stored args, which the stub logs.
        assertEquals(0, second.waitFor());
        assertEquals("pro user key", waitForLine(recorderLog, "pro user key"));
        // startProcess refuses while the recorder is still running.
        assertFalse(TrayMain.startProcess(StartType.recorder), "a second launch while the recorder runs");
        TrayMain.recorderProcess.stop();
        // Waits up to 5 s for the tray to clear recorderProcess once the recorder ends.
        for (int i = 0; i < 50 && TrayMain.recorderProcess != null; i++) Thread.sleep(100);

        // Sends the key combination through the X display, so this test needs a running X server.
        new ProcessBuilder("xdotool", "key", "ctrl+alt+r").start().waitFor();
        // A hotkey start appends the start type to the stored args.
        assertEquals("pro user key recorder", waitForLine(recorderLog, "pro user key recorder"));
        TrayMain.recorderProcess.stop();
    }

    @Test
    void screenShotRunsTheRecorderWithItsIdAndShowsInTheHistory() throws Exception {
        assertTrue(TrayMain.startProcess(StartType.shot));
        // currentShotPath holds the id of the shot just started.
        String id = TrayMain.currentShotPath;
        assertTrue(ScreenShot.listShots().containsKey(id));
        assertEquals("pro user key shot " + id, waitForLine(recorderLog, "pro user key shot " + id));
        TrayMain.shotProcess.stop();
        Menu history = (Menu) TrayTest.field("historyMenu");
        // Waits up to 5 s for the history menu to refresh after the shot ends.
        for (int i = 0; i < 50 && history.getItemCount() != 3; i++) Thread.sleep(100);
        assertEquals(3, history.getItemCount());
        assertEquals("Delete All", history.getItem(2).getLabel());
    }

    @Test
    void firstRunAsksForProOrFree() throws Exception {
        File home = new File(System.getProperty("user.home"), "first-run-" + System.nanoTime());
        home.mkdirs();
        File cwd = new File(home, "cwd");
        cwd.mkdirs();
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
            "-Duser.home=" + home, "-Djava.io.tmpdir=" + home, "-cp", System.getProperty("java.class.path"), "com.lorromex.tray.TrayMain"));
        Process first = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).redirectOutput(new File(home, "out.log")).start();
        File log = new File(home, "som-tray.log");
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains("Showing dialog"); i++) {
            Thread.sleep(100);
            if (log.exists()) shown = Files.readString(log.toPath());
        }
        assertTrue(shown.contains("INFO: Showing dialog to ask for pro features or just use free version."), shown);
        // The process still running means it is waiting on the dialog.
        assertTrue(first.isAlive());
        first.destroy();
    }
}
