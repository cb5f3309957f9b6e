/*
 * Runs a system-tray launcher that starts the recorder or screenshot tool as a separate Java
 * process and keeps the tray menu, hotkeys, screenshot history and jar updates in step with the
 * stored preferences. main guards against a second instance and may first ask for an app key. It
 * then builds the popup menu, keeping its items in menuItems so SettingsAction can relabel them,
 * registers hotkeys, and starts a local command server whose port is saved for a later instance to
 * use. startProcess builds a java command line from the preferences and the classpath and keeps
 * the runner in recorderProcess or shotProcess. On the update path needsUpdate must run before
 * downloadUpdates, because downloadUpdates reads the latestVersions list that needsUpdate fills.
 */
package com.lorromex.tray;

import com.lorromex.common.AppConstants;
import com.lorromex.common.AppDirHolder;
import com.lorromex.common.AppDirectory;
import com.lorromex.common.AppLauncherInstaller;
import com.lorromex.common.CommandServer;
import com.lorromex.common.Constants;
import com.lorromex.common.Downloader;
import com.lorromex.common.HtmlImageView;
import com.lorromex.common.InstanceLock;
import com.lorromex.common.Log;
import com.lorromex.common.OsChecks;
import com.lorromex.common.PartnerConfig;
import com.lorromex.common.Platform;
import com.lorromex.common.ProcessRunner;
import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.ScreenShot;
import com.lorromex.common.TrayPreferences;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.UIManager;

public class TrayMain {

    /**
     * Used as the tray icon tooltip and as the title of every balloon shown by showTrayMessage.
     */
    private static String appTitle = "Screencast-O-Matic";

    /**
     * startProcess will not start another process of a kind while its field here is non-null.
     */
    static ProcessRunner recorderProcess, shotProcess;

    /**
     * Loaded once in main and read by the menu, hotkey and history code; SettingsAction reads the
     * same object after its dialog is confirmed.
     */
    static TrayPreferences settings;
    /**
     * Filled in main with one item per StartType other than nothing, so a lookup for nothing
     * returns null.
     */
    static Map<StartType, MenuItem> menuItems = new HashMap<StartType, MenuItem>();

    private static Menu historyMenu;
    /**
     * When non-null, the next shot start loads this existing shot instead of capturing a new one,
     * and the value is cleared once it is used.
     */
    static String pendingShotPath;
    /**
     * Id handed to the most recently started shot process, whether it was freshly captured or
     * loaded from pendingShotPath.
     */
    static String currentShotPath;

    private static TrayIcon trayIcon;
    /**
     * Held in a static field so the monitor stays referenced for the life of the process.
     */
    private static FileMonitor instanceGuard;

    private static CommandServer commandServer;

    private static InstanceLock instanceLock;
    static List<String> classpathJars;

    /**
     * Maps each temporary download file to the jar file it should become; downloadJar fills it and
     * downloadUpdates drains it.
     */
    private static Map pendingRenames = new HashMap();
    /**
     * One jar URL per line of the latest-versions response; it must be set by needsUpdate before
     * downloadUpdates runs.
     */
    private static String[] latestVersions;

    /**
     * Filled on the first call and cached, so every later process start reuses the same list of
     * jar names.
     */
    private static List<String> getClasspath() {
        if (classpathJars == null) {
            classpathJars = Constants.getEditorSkinNames();
        }

        return classpathJars;
    }

    public static void main (String[] args) throws IOException {
        try {
            // A failure to switch to the native look and feel only prints a stack trace, and
            // startup continues with the default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Registered before any check below, so it is already in place on every System.exit path
        // that follows.
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask()));

        Log.init("som-tray");
        PartnerConfig.setPartnerId("som");

        // startProcess, setupRunAtStartup and the update code all resolve their paths through
        // AppDirHolder, so it has to be set this early.
        AppDirHolder.setDir(AppDirectory.getDefault());

        // Windows gets its own icon; every other platform uses the mac icon.
        Image trayImage = HtmlImageView.loadResourceImage(Platform.isWindows() ? "/trayIcon.png" : "/trayIconMac.png");
        Image dialogImage = HtmlImageView.loadResourceImage("/dialogIcon.png");

        settings = new TrayPreferences();

        // A live monitor means another tray is already running, so this one sends it an /open
        // request on its saved command server port and exits with status 0. A port of zero or
        // less, which includes the -1 main saves when its server fails, leaves nothing to contact.
        if (FileMonitor.isMonitorAlive("som")) {
            Log.info("Looks like an instance of the tray is already running");
            try {
                int port = settings.getCommandServerPort();
                if (port > 0) {
                    Log.info("Trying to notify current tray that it should show the recordings.");
                    Downloader.fetch("http://127.0.0.1:" + port + "/open");
                } else {
                    Log.info("No command server port found so can't open.");
                }
            }
            catch (Exception ex) {
                Log.error("Failed to try and send open command to currently running tray.", ex);
            }

            System.exit(0);

        }
        // This is a second guard: even without a live monitor, a lock that is already held ends
        // this process quietly.
        instanceGuard = new FileMonitor("som", new ExitOnMonitorLost());
        instanceLock = new InstanceLock("somtray");
        if (!instanceLock.acquire()) {

            Log.info("Not running since lock is already locked.");
            System.exit(0);
        }

        // Exit codes 1 and 2 separate missing Desktop support and missing SystemTray support from
        // the normal exit 0 used elsewhere.
        if (!Desktop.isDesktopSupported()) {

            Log.info("Desktop isn't supported by JVM!");
            System.exit(1);
        }

        if (!SystemTray.isSupported()) {

            Log.info("SystemTray isn't supported by JVM!");
            System.exit(2);
        }

        // No stored args means no app key yet, so the key dialog is shown. The same timestamp goes
        // into the s parameter and to the callback handler, giving params such as
        // s=<millis>&p=som, because the partner id was set to som above.
        if (settings.getArgs() == null) {
            String partnerId = PartnerConfig.getPartnerId();

            String timestamp = System.currentTimeMillis() + "";

            String params = "s=" + timestamp;
            if (partnerId != null && partnerId.length() > 0) {
                params += "&p=" + partnerId;
            }

            GetAppKeyDialog dialog = new GetAppKeyDialog(params);

            Log.info("Starting command server for pro features enabled callback.");
            try {
                // The handler receives the timestamp and the dialog so a callback can be tied to
                // this session. A failure here is only logged, and the dialog is shown anyway.
                new CommandServer(new int[]{55100, 55200, 55300, 55400, 55500}, new SessionRequestHandler(timestamp,dialog));
            } catch (Exception ex) {
                Log.error("Failed to get one of the ports we want!", ex);
            }

            Log.info("Showing dialog to ask for pro features or just use free version.");

            dialog.setTitle("Screencast-O-Matic");
            dialog.setIconImage(dialogImage);

            dialog.pack();
            dialog.setResizable(false);

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            dialog.setLocation((screenSize.width / 2) - (dialog.getSize().width / 2),
                               (screenSize.height / 2) - (dialog.getSize().height / 2));

            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            if (dialog.isCancelled()) {
                Log.info("User cancelled the update box.");
                System.exit(0);
            }

            // Args are checked again after the dialog closes. If they are still unset, the free
            // version is started once with StartType.nothing and main returns without building a
            // menu, hotkeys or a command server.
            if (settings.getArgs() == null) {
                Log.info("No args setup so just using Free version.");

                if (!startProcess(StartType.nothing)) {
                    Log.info("Looks like we didn't start a process so we'll exit.");
                    System.exit(0);
                }

                return;
            } else {
                Log.info("We got args so pro features will be enabled.");
            }
        }

        SystemTray systemTray = SystemTray.getSystemTray();

        PopupMenu menu = new PopupMenu();

        // Every StartType except nothing gets an item; the item matching the click start type is
        // bold, so the menu shows what a plain click starts.
        for (StartType type : StartType.values()) {
            if (type != StartType.nothing) {
                MenuItem item = new MenuItem(menuLabel(type));
                item.setFont(new Font("Arial", type == settings.getClickStartType() ? Font.BOLD : Font.PLAIN, 12));
                item.addActionListener(new StartTypeListener(type));
                menu.add(item);

                menuItems.put(type, item);
            }
        }
        menu.addSeparator();

        historyMenu = new Menu("Screen Shot History");
        refreshHistoryMenu();
        menu.add(historyMenu);

        menu.addSeparator();

        // Linux gets no Settings, update or startup items. Elsewhere the startup registration is
        // always removed first and added back only when enabled, so an old entry is replaced
        // rather than left behind.
        if (!Platform.isLinux()) {
            setupRunAtStartup(false);
            if (settings.isRunAtStartUp()) {
                setupRunAtStartup(true);
            }

            MenuItem settingsItem = new MenuItem("Settings");
            settingsItem.addActionListener(new SettingsAction(dialogImage));
            menu.add(settingsItem);

            menu.addSeparator();

            MenuItem updatesItem = new MenuItem("Check for Updates");
            updatesItem.addActionListener(new UpdateCheckListener(dialogImage));
            menu.add(updatesItem);

            menu.addSeparator();
        }

        MenuItem exitItem = new MenuItem(Platform.isMac() ? "Quit" : "Exit");
        exitItem.addActionListener(new ExitListener());
        menu.add(exitItem);

        trayIcon = new TrayIcon(trayImage, appTitle, menu);

        trayIcon.setImageAutoSize(true);
        TrayMouseListener listener = new TrayMouseListener();
        trayIcon.addMouseListener(listener);
        trayIcon.addActionListener(new StartDefaultListener());

        try {
            systemTray.add(trayIcon);
        } catch (AWTException e) {
            Log.warn("TrayIcon could not be added.");
        }

        // showTrayMessage displays nothing on Mac.
        showTrayMessage("Click icon to get started.");

        registerHotKeys();

        com.lorromex.Native.addHotKeyListener(new HotkeyListener());

        // A single argument is split on spaces, and its last word names the StartType, with open
        // mapped to recordings. For example "-x open" starts recordings. valueOf is
        // case-sensitive, so any other word must match a constant exactly, or the error is logged
        // and no process starts.
        if (args.length == 1) {
            Log.info("Got arg: " + args[0]);
            String[] parts = args[0].split(" ");
            String startTypeStr = parts[parts.length - 1];
            if (startTypeStr.equalsIgnoreCase("open")) {
                startTypeStr = "recordings";
            }

            try {
                StartType startType = StartType.valueOf(startTypeStr);
                startProcess(startType);
            } catch (IllegalArgumentException ex) {
                Log.error("No start type found for arg: " + startTypeStr, ex);
            }
        }

        // The port stays -1 if the server fails to start, and that -1 is saved, which a later
        // instance reads as no server to contact.
        int port = -1;
        try {
            Log.info("Starting command server.");
            commandServer = new CommandServer(new OpenCommandHandler());
            port = commandServer.getPort();
        } catch (Exception ex) {
            Log.error("Failed to start command server to listen for open.", ex);
        }

        settings.setCommandServerPort(port);
        settings.save();
    }

    /**
     * @return true if a process was started
     */
    static boolean startProcess(StartType startType) {
        // Non-shot types talk to the recorder app. If it is already running, every known port
        // receives startRecording for recorder or open for the other types, errors are ignored,
        // and false is returned because no new process was started. Shots check only their own
        // lock and runner.
        if (startType != StartType.shot) {
            if (InstanceLock.isRunning(Constants.appName)) {
                AppConstants.Command cmd = startType == StartType.recorder ? AppConstants.Command.startRecording : AppConstants.Command.open;
                for (int port : Constants.ports) {
                    try {
                        Downloader.fetch("http://127.0.0.1:" + port + "/" + cmd.name());
                    } catch (Exception ignore) {
                    }

                }
                return false;
            } else if (recorderProcess != null) {
                return false;
            }
        } else {
            if (InstanceLock.isRunning(Constants.screenShotName)) {
                return false;
            } else if (shotProcess != null) {
                return false;
            }
        }

        Log.info("Starting process. (type: " + startType + ")");

        String message = startType.toString();
        try {
            TrayPreferences preferences = new TrayPreferences();

            String[] processArgs = preferences.getArgs();

            String macAppPath = null;
            // On newer macOS an extracted launcher app replaces java as commandBase; if extraction
            // fails, the java path chosen below is used instead.
            if (OsChecks.isMacOsTenSixOrNewer()) {
                try {
                    Log.info("Found 10.6 or later mac so trying to get launcher app.");
                    macAppPath = AppLauncherInstaller.extractLauncher("http://cf.vendor.example/jars/launch-mac-app-1.0.zip", "Screencast-O-Matic");
                } catch (Exception ex) {
                    Log.error("Failed to download launcher.", ex);
                }
            }

            String commandBase = null;
            // A bundled jre folder in the app directory takes priority over the java of the
            // running JVM.
            File jreDir = new File(AppDirHolder.getDir().getDirPath() + "jre");
            if (jreDir.exists()) {
                commandBase = AppDirHolder.getDir().getDirPath() + "jre\\bin\\java";
            } else {
                commandBase = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            }

            if (macAppPath != null) {
                commandBase = macAppPath;
            }
            commandBase = ProcessRunner.escapeArgument(commandBase);
            // -d32 is added only when java itself is launched on Leopard or later, never when the
            // launcher app is launched.
            if (Platform.isMacOsXLeopardOrLater() && macAppPath == null) {
                commandBase += " -d32 ";
            }

            // Each jar name is followed by File.pathSeparator, and then '.' and the main class
            // follow. With jars a.jar and b.jar on Windows the classpath therefore reads
            // a.jar;b.jar;. followed by the class name.
            String command = commandBase + " -Xmx512m -cp ";
            for (String jarName : getClasspath()) {
                command += jarName + File.pathSeparator;
            }

            command += ". LorroMex";

            // Null args, as in the free version, add nothing here; each stored arg is escaped
            // separately so it stays a single argument.
            if (processArgs != null) {
                for (String processArg : processArgs) {
                    command += " " + ProcessRunner.escapeArgument(processArg);
                }
            }

            if (startType == StartType.recorder) {
                command += " recorder";
            } else if (startType == StartType.shot) {
                command += " shot";

                // With no pending path a new screenshot is captured and committed before its id is
                // passed on. Otherwise the pending id is used once, cleared, and the tray message
                // changes to say an existing shot is loading.
                if (pendingShotPath == null) {
                    ScreenShot ss = new ScreenShot();
                    ss.capture();
                    ss.commit();

                    command += " " + ss.getId();
                    currentShotPath = ss.getId();
                } else {
                    currentShotPath = pendingShotPath;
                    command += " " + pendingShotPath;
                    pendingShotPath = null;

                    message = "Loading existing screen shot.";
                }
            }

            // Unless the shot branch replaced it, the message is the StartType's string.
            showTrayMessage(message);

            String dir = AppDirHolder.getDir().getDirPath();

            // The process runs with the app directory as its working directory.
            ProcessRunner runner = new ProcessRunner(command, new File(dir), false);
            runner.readOutput();

            // Types nothing and recordings are stored in recorderProcess too, so any second
            // non-shot start is refused while that field is set.
            if (startType != StartType.shot) {
                recorderProcess = runner;
            } else {
                shotProcess = runner;
            }

            // The completion task is given the runner and the start type and runs on its own
            // thread, not on the caller's.
            TaskCompletionRunnable task = new TaskCompletionRunnable(runner, startType);
            new Thread(task).start();

        } catch (IOException e) {
            Log.error(e);
            return false;
        }

        return true;
    }

    /**
     * Returns true when the registration step runs without an exception. On non-Mac systems the
     * bundled exe, or else javaw -jar on the tray jar, is handed to the native helper. On Mac
     * osascript adds or removes a login item, and true only means the script was launched.
     */
    public static boolean setupRunAtStartup(boolean run) {
        if (!Platform.isMac()) {
            try {
                String command;
                File exeFile = new File(AppDirHolder.getDir().getDirPath() + "Screencast-O-Matic.exe");
                if (exeFile.exists()) {
                    command = AppDirHolder.getDir().getDirPath() + "Screencast-O-Matic.exe";
                } else {
                    String javaDir = System.getProperty("java.home") + File.separator + "bin" + File.separator + "javaw";
                    String jarPath = AppDirHolder.getDir().getDirPath() + AppDirHolder.getDir().findJar("LorroMexTray");
                    // Both paths are quoted so spaces in the JVM or app directory still give one
                    // program and one jar argument.
                    command = ("\"" + javaDir + "\" -jar \"" + jarPath + "\"");
                }

                Native.loadNativeLib();

                Native.setRunAtStartUp(run, command);

                return true;
            } catch (Exception ex) {
                Log.error("Failed to set run at startup.", ex);
            }

            return false;
        } else {
            String commandStr = "";
            String startup = "set myPath to path to home folder as string\n" +
                    "set appPath to POSIX path of alias myPath & \"Library/som/LorroMex.app\"\n" +
                    "tell application \"System Events\"\n" +
                    "       make login item at end with properties {path:appPath, hidden:false}\n" +
                    "end tell";
            String remove = "tell application \"System Events\"\n" +
                    "       get the name of every login item\n" +
                    "       if login item \"LorroMex\" exists then\n" +
                    "               delete login item \"LorroMex\"\n" +
                    "       end if\n" +
                    "end tell";
            if (run) {
                commandStr = startup;
            } else {
                commandStr = remove;
            }
            // Passing an array sends the whole script to osascript as a single -e argument with no
            // shell splitting.
            String[] command = new String[]{"osascript", "-e", commandStr};

            try {
                Runtime.getRuntime().exec(command);
                return true;
            } catch (IOException ex) {
                Log.error("Failed to set startup at runtime.", ex);
            }
            return false;
        }
    }

    /**
     * A set, non-empty hotkey is appended after two spaces, a bar and two spaces, giving a label
     * of the form <type>  |  <hotkey>; otherwise the label is just the type's string.
     */
    static String menuLabel(StartType type) {
        String label = type.toString();
        if (settings.getHotkeyMap().get(type) != null && ((String) settings.getHotkeyMap().get(type)).length() > 0) {
            label = label + "  |  " + settings.getHotkeyMap().get(type);
        }

        return label;
    }

    /**
     * Any current listener is stopped before hotkeys are collected, so keys that were removed stop
     * firing, and when none remain listening stays off. On Mac the names OPTION and COMMAND are
     * rewritten to ALT and CTRL, so COMMAND+SHIFT+S becomes CTRL+SHIFT+S.
     */
    static void registerHotKeys() {
        try {
            com.lorromex.Native.stopListner();

            List<String> hotkeyList = new ArrayList<String>();
            for (StartType type : StartType.values()) {
                if (type != StartType.nothing) {
                    String hotkey = (String) settings.getHotkeyMap().get(type);
                    if (hotkey != null && hotkey.length() > 0) {
                        Log.info("Adding hotkey to listen for: " + hotkey);
                        if (Platform.isMac()) {
                            hotkey = hotkey.replace("OPTION", "ALT");
                            hotkey = hotkey.replace("COMMAND", "CTRL");
                        }
                        hotkeyList.add(hotkey);
                    }
                }
            }
            if (!hotkeyList.isEmpty()) {
                com.lorromex.Native.start(hotkeyList.toArray(new String[0]));
            } else {
                Log.info("No hotkeys so not starting Native.");
            }
        } catch (Exception ex) {
            Log.error("Failed to setup hotkeys.", ex);
        }
    }

    /**
     * Rebuilds the history submenu from the shots on disk, ordered by DateDescComparator over
     * their dates. The first getNumLastScreenShots ids get a menu item and every id after them is
     * deleted from disk. A negative limit never equals the counter, so then every shot is kept.
     */
    static void refreshHistoryMenu() {
        historyMenu.removeAll();

        Map shots = ScreenShot.listShots();
        if (!shots.isEmpty() && settings.getNumLastScreenShots() != 0) {
            SortedSet dates = new TreeSet(new DateDescComparator(shots));
            dates.addAll(shots.keySet());

            // This counts the shots added to the menu. For example, a limit of 3 with 5 shots
            // gives 3 items and 2 deletions.
            int numRemoved = 0;
            Iterator it = dates.iterator();
            while (it.hasNext()) {
                String id = (String) it.next();
                if (numRemoved == settings.getNumLastScreenShots()) {
                    Log.info("Removing screenshot since we're told to only keep " + settings.getNumLastScreenShots() + ": " + id);
                    ScreenShot.deleteShot(id);
                    continue;
                }

                Date date = (Date) shots.get(id);

                MenuItem item = new MenuItem(DateFormat.getInstance().format(date));
                item.addActionListener(new ScreenShotLoadListener(id));
                historyMenu.add(item);

                numRemoved++;
            }

            historyMenu.addSeparator();
            MenuItem item = new MenuItem("Delete All");
            item.addActionListener(new ClearOldFilesListener());
            historyMenu.add(item);
        } else {
            // Reached when there are no shots or when the limit is 0, and with a limit of 0 every
            // existing shot is deleted.
            if (!shots.isEmpty()) {
                ScreenShot.deleteAllShots();
            }

            historyMenu.add(new MenuItem("No Screen Shots"));
        }
    }

    /**
     * Mac gets no balloon, and neither does any call made before main creates trayIcon, such as
     * the free-version start.
     */
    private static void showTrayMessage(String message) {
        if (!Platform.isMac()) {
            if (trayIcon != null) {
                try {
                    trayIcon.displayMessage(appTitle, message, TrayIcon.MessageType.INFO);
                } catch (Exception ex) {
                    Log.error("Failed to display message.", ex);
                }
            }
        }
    }

    /**
     * Update progress runs on a scale of 100 per jar: downloadProgress moves up by 100 after each
     * jar, so three jars give a scale of 0 to 300.
     */
    static int downloadProgress = 0;
    static int downloadMax = 0;

    /**
     * downloadJar checks this flag after every buffer it reads, and a true value aborts the
     * download with InterruptedException.
     */
    static boolean downloadCancelled = false;
    static UpdateProgressDialog updateDialog;

    /**
     * Returns true as soon as one listed jar has no file of the same name in the app directory,
     * and stores the fetched list in latestVersions along the way. An empty response splits into
     * one empty string, and new URL on that throws MalformedURLException.
     */
    static boolean needsUpdate() throws MalformedURLException {
        String latestVersionsStr = Downloader.fetch("http://www.vendor.example/getlatestversions");
        latestVersions = latestVersionsStr.split("\n");

        // check if all jars are present in our downloads dir
        for (String jarUrlStr : latestVersions) {
            if (!isJarPresent(jarUrlStr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return true if the tray jar was downloaded
     */
    static boolean downloadUpdates(ProgressListener listener) throws IOException, InterruptedException {
        // Every missing jar is first downloaded to a temp file, and the temp files are renamed
        // into place only once all downloads have finished. A failed or cancelled download
        // therefore renames none of them, and the finally block deletes the leftover temp files.
        // Returns true if any newly downloaded jar's URL contains Tray.
        pendingRenames.clear();
        downloadMax = latestVersions.length * 100;
        downloadProgress = 0;

        boolean traySwapped = false;

        try {
            for (String jarUrlStr : latestVersions) {
                if (downloadJar(jarUrlStr, new ScaledProgressListener(listener))) {
                    if (jarUrlStr.contains("Tray")) {
                        traySwapped = true;
                    }
                }
                downloadProgress += 100;
            }
            //noinspection unchecked
            Set<Map.Entry> entries = pendingRenames.entrySet();
            for (Map.Entry entry : entries) {
                File tmpFile = (File) entry.getKey();
                File realFile = (File) entry.getValue();

                // A failed rename throws and leaves its entry in pendingRenames, so the finally
                // block deletes that temp file along with any others still listed.
                boolean result = tmpFile.renameTo(realFile);
                if (!result) {
                    throw new RuntimeException("Failed to rename: " + tmpFile + " to: " + realFile);
                }
            }
            // Cleared on success so the finally block finds nothing left to delete.
            pendingRenames.clear();
        } finally {
            Log.info("Found some waiting rename so deleting since we must have an error or been cancelled.");
            //noinspection unchecked
            Set<Map.Entry> entries = pendingRenames.entrySet();

            for (Map.Entry entry : entries) {
                File tmpFile = (File) entry.getKey();
                tmpFile.delete();
            }
        }

        return traySwapped;
    }

    /**
     * Returns the text after the last slash of the URL's file part, so /jars/app-2.jar gives
     * app-2.jar; getFile includes any query string, so a query would stay attached to the name.
     */
    private static String fileNameOf(URL url) {
        return url.getFile().substring(url.getFile().lastIndexOf("/") + 1);
    }

    /**
     * Only the file name is compared, so a jar counts as present whenever a file with that name
     * exists, whatever its contents.
     */
    private static boolean isJarPresent(String jarUrlStr) throws MalformedURLException {
        URL url = new URL(jarUrlStr);
        String fileName = fileNameOf(url);
        File file = AppDirHolder.getDir().resolveFile(fileName, "");
        return file.exists();
    }

    /**
     * Returns false without downloading when the target already exists, and true after the whole
     * body has been written to a temp file resolved with a .tmp.<current millis> suffix. The
     * temp-to-target mapping is recorded before any byte is written, so a partial file is still
     * listed for downloadUpdates to clean up.
     */
    private static boolean downloadJar(String jarUrlStr, ProgressListener listener) throws IOException, InterruptedException {
        URL url = new URL(jarUrlStr);

        String fileName = fileNameOf(url);

        File oldTarget = AppDirHolder.getDir().resolveFile(fileName, "");
        if (oldTarget.exists()) {
            Log.info("Found existing so not downloading: " + oldTarget);
            return false;
        }

        Log.info("Downloading jar: " + jarUrlStr);
        File tmpFile = AppDirHolder.getDir().resolveFile(fileName, ".tmp." + System.currentTimeMillis());
        if (tmpFile.exists()) {
            boolean oldDeleted = tmpFile.delete();
            if (!oldDeleted) {
                throw new RuntimeException("Old tmp file in the way and we can't delete: " + tmpFile);
            }
        }
        pendingRenames.put(tmpFile, oldTarget);

        FileOutputStream output = new FileOutputStream(tmpFile, false);
        try {
            InputStream input = Downloader.open(jarUrlStr);
            try {
                // available() is taken as the total size, and when it is zero or less the progress
                // reported below stays at 0.
                int size = input.available();

                int read = 0;
                int downloaded = 0;
                byte[] buf = new byte[8192];
                while ((read = input.read(buf)) != -1) {
                    // The flag is checked after each read, so at most one more buffer is read
                    // before the InterruptedException.
                    if (downloadCancelled) {
                        throw new InterruptedException("Download is bailed.");
                    }

                    output.write(buf, 0, read);

                    downloaded += read;

                    // The size is the content length, unknown (-1) when the server sends none.
                    int progress = size > 0 ? (int) ((100L * downloaded) / size) : 0;
                    // Progress is a percentage for this jar alone; the 100L product keeps a value
                    // such as 30,000,000 bytes times 100 from overflowing an int.
                    listener.setProgress(progress);
                }
            } finally {
                input.close();
            }
        } finally {
            // The finally blocks are nested so the output stream is closed even when opening the
            // input throws.
            output.close();
        }

        Log.info("Downloaded jar: " + jarUrlStr + " (size: " + tmpFile.length() + ")");
        return true;
    }


}
