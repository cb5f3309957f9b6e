package com.lorromex.tray;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.TrayIcon;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lorromex.common.AppDirectory;
import com.lorromex.common.CommandServer;
import com.lorromex.common.Constants;
import com.lorromex.common.Md5Hash;
import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.ScreenShot;
import com.lorromex.common.Store;
import com.lorromex.common.TestApp;
import com.lorromex.common.TrayPreferences;
import com.sun.net.httpserver.HttpServer;

/**
 * The newer tray, started as the program starts it with Pro args stored and the recorder stand-in
 * installed; a local web server stands in for the update server.
 */
class NewTrayTest {
    static AppDirectory dir;
    static File recorderLog;
    static HttpServer web;
    static Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    static Map<String, Runnable> onRequest = new ConcurrentHashMap<String, Runnable>();

    @BeforeAll
    static synchronized void start() throws Exception {
        // A non-null server means the tray is already started. Synchronized so a second call
        // cannot start a second tray.
        if (web != null) return;
        dir = TestApp.dir();
        Files.copy(new File("../stubs/target/LorroMexEditor-1.0.jar").toPath(), new File(dir.getDirPath(), "LorroMexEditor-1.0.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        recorderLog = new File(dir.getDirPath(), "LorroMex.log");
        recorderLog.delete();
        ScreenShot.deleteAllShots();
        Store.remove("som-tray");
        Store.remove("autoCheckUpdates");
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            // Removing the hook runs it only on the first request to that path.
            Runnable hook = onRequest.remove(exchange.getRequestURI().getPath());
            if (hook != null) hook.run();
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            if (body != null) out.write(body);
            out.close();
        });
        web.start();
        // The base URL must point at the local server before the tray starts.
        Constants.baseUrl = "http://127.0.0.1:" + web.getAddress().getPort();
        // An empty version list means the startup update check finds nothing.
        files.put("/getlatestversions", new byte[0]);
        TrayPreferences prefs = new TrayPreferences();
        prefs.setArgs(new String[] { "pro user", "key" });
        prefs.setClickStartType(StartType.recorder);
        prefs.getHotkeyMap().clear();
        prefs.getHotkeyMap().put(StartType.shot, "CTRL-ALT-S");
        prefs.save();
        // The tray starts after the preferences are saved, so it reads them.
        TrayMain.main(new String[0]);
    }

    static String waitForLine(String line) throws Exception {
        for (int i = 0; i < 150; i++) {
            // Matches whole lines exactly, not substrings.
            if (recorderLog.exists() && Files.readAllLines(recorderLog.toPath()).contains(line)) return line;
            Thread.sleep(100);
        }
        return recorderLog.exists() ? Files.readString(recorderLog.toPath()) : "(no log)";
    }

    static void stopRecorder() throws Exception {
        TrayMain.recorderProcess.stop();
        // Waits up to 5 s for the tray to clear recorderProcess.
        for (int i = 0; i < 50 && TrayMain.recorderProcess != null; i++) Thread.sleep(100);
    }

    static Process java(File cwd, File home, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
            "-Djava.io.tmpdir=" + home, "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).redirectOutput(new File(home, "out-" + System.nanoTime() + ".log")).start();
    }

    @Test
    void menuShowsTheStartTypesWithTheDefaultInBoldAndHotkeysInTheirLabels() throws Exception {
        java.lang.reflect.Field icon = TrayMain.class.getDeclaredField("trayIcon");
        icon.setAccessible(true);
        PopupMenu popup = ((TrayIcon) icon.get(null)).getPopupMenu();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < popup.getItemCount(); i++) labels.add(popup.getItem(i).getLabel());
        // This menu has two separators in a row before "Exit".
        assertEquals(List.of("Open ProTools Window", "Start Screen Recorder", "Take Screen Shot  |  CTRL-ALT-S", "-", "Screen Shot History", "-", "-", "Exit"), labels);
        // The default click type, recorder, is shown in bold.
        assertEquals(Font.BOLD, TrayMain.menuItems.get(StartType.recorder).getFont().getStyle());
        assertEquals(Font.PLAIN, TrayMain.menuItems.get(StartType.shot).getFont().getStyle());

        // The default action runs the click type, so "recorder" is appended to the args.
        new TrayDefaultActionListener().actionPerformed(null);
        assertEquals("pro user key recorder", waitForLine("pro user key recorder"));
        stopRecorder();
    }

    @Test
    void openOnTheCommandServerOpensProToolsAndASecondStartHandsItOn() throws Exception {
        int port = new TrayPreferences().getCommandServerPort();
        // A request to an unknown command path starts nothing.
        new URL("http://127.0.0.1:" + port + "/other").openStream().close();
        assertNull(TrayMain.recorderProcess);
        Process second = java(new File("."), new File(System.getProperty("user.home")), "com.lorromex.tray.TrayMain");
        // A second start exits with 0; the first tray then runs the recorder with the plain args.
        assertEquals(0, second.waitFor());
        assertEquals("pro user key", waitForLine("pro user key"));
        stopRecorder();

        // An argument ending in "open" starts the recorder; an unknown argument such as "bogus"
        // starts nothing.
        new CommandLineArgRunnable(new String[] { "som://x open" }).run();
        assertNotNull(TrayMain.recorderProcess);
        stopRecorder();
        new CommandLineArgRunnable(new String[] { "bogus" }).run();
        assertNull(TrayMain.recorderProcess);
    }

    @Test
    void aRunningRecorderGetsTheCommandInsteadOfASecondCopy() throws Exception {
        List<String> got = new CopyOnWriteArrayList<String>();
        CommandServer app = null;
        // Takes the first free port from Constants.ports; a port in use throws a RuntimeException.
        for (int port : Constants.ports) {
            try {
                app = new CommandServer(new int[] { port }, params -> {
                    got.add(params);
                    return CommandServer.CommandHandler.Result.ok;
                });
                break;
            }
            catch (RuntimeException e) {
                // try the next one
            }
        }
        List<String> cmd = List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "com.lorromex.common.ProcessAndLockTest$Holder", Constants.appName);
        Process holder = new ProcessBuilder(cmd).start();
        assertEquals('L', holder.getInputStream().read());
        try {
            // While the app runs, a start sends a command to its command server and returns false
            // instead of launching a copy.
            assertFalse(TrayMain.startProcess(StartType.recorder));
            assertFalse(TrayMain.startProcess(StartType.recordings));
            // The recorder start sends "startRecording", and the recordings start sends "open".
            assertEquals(List.of("startRecording", "open"), got);
            assertNull(TrayMain.recorderProcess);
        }
        finally {
            holder.destroy();
            holder.waitFor();
            app.stop();
        }
    }

    @Test
    void signedCallbackStoresTheSessionAndHidesTheDialog() throws Exception {
        TrayPreferences before = new TrayPreferences();
        String[] args = before.getArgs();
        GetAppKeyDialog dialog = new GetAppKeyDialog("s=77&p=som");
        DesktopSessionHandler handler = new DesktopSessionHandler("77", dialog);
        // Signed with "76" instead of the handler's "77", so it is refused.
        assertEquals(CommandServer.CommandHandler.Result.error, handler.handle("u/t/" + Md5Hash.md5Hex("76u/t")));
        // The signature is right, but "%%%" is not valid Base64, so it is refused and the args
        // stay unchanged.
        assertEquals(CommandServer.CommandHandler.Result.error, handler.handle("propage/%%%/" + Md5Hash.md5Hex("77propage/%%%")));
        assertArrayEquals(args, new TrayPreferences().getArgs());
        assertEquals(CommandServer.CommandHandler.Result.ok_and_done, handler.handle("u/t/" + Md5Hash.md5Hex("77u/t")));
        // Worked example: the path "u/t" is stored as {"t1", "u"}.
        assertArrayEquals(new String[] { "t1", "u" }, new TrayPreferences().getArgs());
        // Restores the args so the other tests sharing this tray keep the Pro args.
        TrayPreferences restore = new TrayPreferences();
        restore.setArgs(args);
        restore.save();
    }

    @Test
    void firstRunOffersProOrFreeAndEscapeEndsTheTray() throws Exception {
        File home = new File(System.getProperty("user.home"), "first-" + System.nanoTime());
        File cwd = new File(home, "cwd");
        cwd.mkdirs();
        File stale = new File(cwd, "som.ms");
        stale.createNewFile();
        // A som.ms file a minute old is left in the working directory; the tray must still reach
        // its first-run dialog.
        stale.setLastModified(System.currentTimeMillis() - 60000);
        Process first = java(cwd, home, "com.lorromex.tray.TrayMain");
        File log = new File(home, "som-tray.log");
        String text = "";
        for (int i = 0; i < 100 && !text.contains("Showing dialog"); i++) {
            Thread.sleep(100);
            if (log.exists()) text = Files.readString(log.toPath());
        }
        assertTrue(text.contains("Showing dialog to ask for pro features"), text);
        // Gives the dialog time to be shown before xdotool searches for it.
        Thread.sleep(1000);
        java.lang.reflect.Field title = TrayMain.class.getDeclaredField("appName");
        title.setAccessible(true);
        // Finds the visible windows titled with TrayMain's appName.
        Process search = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", (String) title.get(null)).start();
        for (String window : new String(search.getInputStream().readAllBytes()).trim().split("\n")) {
            // A click focuses each window, then Escape is sent to it; Escape on the first-run
            // dialog ends the tray.
            new ProcessBuilder("xdotool", "mousemove", "--window", window, "20", "20", "click", "1", "sleep", "0.5", "key", "Escape").start().waitFor();
        }
        for (int i = 0; i < 50 && first.isAlive(); i++) Thread.sleep(100);
        boolean ended = !first.isAlive();
        first.destroy();
        assertTrue(ended);
        // The tray exits with 0 after Escape.
        assertEquals(0, first.waitFor());
    }
}
