/*
 * Runs a single-instance tray (or Mac dock) launcher that starts the recorder or screenshot tool
 * as a separate JVM process, keeps a screenshot history menu, and checks for and downloads updated
 * jars. main runs first: it exits early if another tray is live, may ask for pro-feature args,
 * then builds the popup menu, hotkeys and a local command server. startProcess is the shared
 * launch path for menu items, hotkeys and first-run free mode; recorderProcess and shotProcess
 * block duplicate launches. needsUpdateDownload must run before downloadAll, because it fills
 * updateUrls. downloadJar stages files in pendingRenames, and downloadAll renames them only after
 * every download finishes.
 */
package com.lorromex.tray;

import com.lorromex.common.AppConstants.Command;
import com.lorromex.common.AppDirHolder;
import com.lorromex.common.AppDirectory;
import com.lorromex.common.AppLauncherInstaller;
import com.lorromex.common.CommandServer;
import com.lorromex.common.Constants;
import com.lorromex.common.Downloader;
import com.lorromex.common.HtmlImageView;
import com.lorromex.common.InstanceLock;
import com.lorromex.common.Log;
import com.lorromex.common.MacSupport;
import com.lorromex.common.OsChecks;
import com.lorromex.common.PartnerConfig;
import com.lorromex.common.Platform;
import com.lorromex.common.ProcessRunner;
import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.ScreenShot;
import com.lorromex.common.Store;
import com.lorromex.common.TrayPreferences;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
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
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.UIManager;

public class TrayMain
{
	/**
	 * Used as the tray tooltip and as the balloon message title; setupRunAtStartup declares a
	 * local variable with the same name.
	 */
	private static String		appName				= "Screencast-O-Matic";

	/**
	 * Set by startProcess for every non-shot launch, including the nothing type; while it is
	 * non-null, a further non-shot launch is refused.
	 */
	static ProcessRunner		recorderProcess;
	/**
	 * Set by startProcess after a shot launch; while it is non-null, another shot launch returns
	 * false.
	 */
	static ProcessRunner		shotProcess;

	private static InstanceLock	appLock;
	static TrayPreferences		appSettings;
	/**
	 * Filled in main for every start type except nothing, keyed by type.
	 */
	static Map<StartType, MenuItem>	menuItems			= new HashMap<StartType, MenuItem>();

	private static Menu			historyMenu;

	/**
	 * When set, the next shot launch passes this id instead of capturing a new screenshot, then
	 * clears it.
	 */
	static String				pendingShotPath;
	static String				lastShotPath;

	private static TrayIcon		trayIcon;
	static List<String>			classpathEntries;
	static Image				dialogIcon;

	static Store				updatePrefs;

	public static boolean		isMacApp;

	/**
	 * Maps each temp download file to its final jar file; downloadJar adds entries and downloadAll
	 * renames or deletes them.
	 */
	private static Map			pendingRenames		= new HashMap();

	/**
	 * Update URLs, one per line of the server response; set by needsUpdateDownload and read by
	 * downloadAll.
	 */
	private static String[]		updateUrls;

	/**
	 * downloadTotal is 100 units per URL, and downloadProgress advances by 100 after each URL; for
	 * 3 URLs the total is 300.
	 */
	static int					downloadProgress	= 0;
	static int					downloadTotal		= 0;
	/**
	 * Checked on every chunk read in downloadJar; showUpdateProgress resets it to false.
	 */
	static boolean				downloadCancelled	= false;

	/**
	 * Non-null while the progress dialog is open, so a second request only refocuses it.
	 */
	static UpdateProgressDialog	updateProgressDialog;

	static NotifyUpdateAvailableDialog	updateNotifyDialog;

	/**
	 * Loads the classpath entries once, on first use, and reuses them for every later launch
	 * command.
	 */
	private static List<String> getClasspathEntries()
	{
		if (classpathEntries == null)
		{
			classpathEntries = Constants.getEditorSkinNames();
		}
		return classpathEntries;
	}

	public static void main(String[] args) throws IOException
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Treated as a Mac app when running on a Mac either inside an app bundle or with
		// som.app.path given; this later skips run-at-startup handling and puts the menu in the
		// dock instead of the tray.
		isMacApp = Platform.isMac() && (Platform.isMacAppBundle() || System.getProperty("som.app.path") != null);

		if (isMacApp)
		{
			// Outside a bundle the dock has no bundle icon, so one is set from resources.
			if (!Platform.isMacAppBundle())
			{
				MacSupport.setDockIcon(HtmlImageView.loadResourceImage("/dockIcon.png"));
			}
		}

		Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownCleanupTask()));

		Log.init("som-tray");

		PartnerConfig.setPartnerId("som");

		AppDirHolder.setDir(AppDirectory.getDefault());
		Image image = HtmlImageView.loadResourceImage(Platform.isWindows() ? "/trayIcon.png" : "/trayIconMac.png");
		dialogIcon = HtmlImageView.loadResourceImage("/dialogIcon.png");

		appSettings = new TrayPreferences();
		updatePrefs = Store.open("autoCheckUpdates");

		// If another tray is already live, asks it to show itself through the command-server port
		// it saved, then exits with status 0 whether or not the request worked.
		if (FileMonitor.isFresh("som"))
		{
			Log.info("Looks like an instance of the tray is already running");

			try
			{
				int port = appSettings.getCommandServerPort();
				// A port of 0 or less means the running tray saved -1 because its command server
				// failed to start.
				if (port > 0)
				{
					Log.info("Trying to notify current tray that it should show the recordings.");
					Downloader.fetch("http://127.0.0.1:" + port + "/open");
				}
				else
				{
					Log.info("No command server port found so can't open.");
				}
			}
			catch (Exception ex)
			{
				Log.error("Failed to try and send open command to currently running tray.", ex);
			}
			System.exit(0);
		}

		singleInstance = new FileMonitor("som", new LostMonitorExitTask());

		appLock = new InstanceLock("somtray");
		// A second guard after the file monitor; losing the lock ends the process with status 0.
		if (appLock.acquire() == false)
		{
			Log.info("Not running since lock is already locked.");
			System.exit(0);
		}

		// Distinct exit codes: 1 when Desktop is unsupported, 2 when SystemTray is unsupported.
		if (!Desktop.isDesktopSupported())
		{
			Log.info("Desktop isn't supported by JVM!");
			System.exit(1);
		}

		if (!SystemTray.isSupported())
		{
			Log.info("SystemTray isn't supported by JVM!");
			System.exit(2);
		}

		if (Platform.isMac())
		{
			Log.info("Adding Mac listener for app re-open event.");
			MacSupport.setReopenListener(new StartTypeRunnable());
		}

		try
		{
			// A failure to schedule update checks is logged and does not stop startup.
			scheduleUpdateChecks();
		}
		catch (Exception ex)
		{
			Log.error("Failed to start auto update checker", ex);
		}

		// No stored args means the pro-feature dialog is shown. The same timestamp goes into the
		// request params and to the callback handler.
		if (appSettings.getArgs() == null)
		{
			String partner = PartnerConfig.getPartnerId();

			String timestamp = System.currentTimeMillis() + "";
			String params = "s=" + timestamp;
			if (partner != null && partner.length() > 0)
			{
				params += "&p=" + partner;
			}
			GetAppKeyDialog requestArgsDialog = new GetAppKeyDialog(params);

			Log.info("Starting command server for pro features enabled callback.");
			try
			{
				// The callback server is given five fixed ports to choose from; if none can be
				// used, this is only logged.
				new CommandServer(new int[] { 55100, 55200, 55300, 55400, 55500 }, new DesktopSessionHandler(timestamp, requestArgsDialog));
			}
			catch (Exception ex)
			{
				Log.error("Failed to get one of the ports we want!", ex);
			}

			Log.info("Showing dialog to ask for pro features or just use free version.");
			requestArgsDialog.setTitle("Screencast-O-Matic");
			requestArgsDialog.setIconImage(dialogIcon);
			requestArgsDialog.pack();
			requestArgsDialog.setResizable(false);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			requestArgsDialog.setLocation(screenSize.width / 2 - requestArgsDialog.getSize().width / 2, screenSize.height / 2 - requestArgsDialog.getSize().height / 2);
			requestArgsDialog.setAlwaysOnTop(true);
			requestArgsDialog.setVisible(true);

			// Cancelling the dialog exits the tray entirely.
			if (requestArgsDialog.isCancelled())
			{
				Log.info("User cancelled the update box.");
				System.exit(0);
			}

			// Args are read again because the callback may have stored them while the dialog was
			// open.
			if (appSettings.getArgs() == null)
			{
				Log.info("No args setup so just using Free version.");

				// In free mode no menu is built. The nothing type forwards an open request to a
				// running main app or launches it with no mode argument; if nothing was launched,
				// the tray exits.
				if (!startProcess(StartType.nothing))
				{
					Log.info("Looks like we didn't start a process so we'll exit.");
					System.exit(0);
				}
				return;
			}
			Log.info("We got args so pro features will be enabled.");
		}

		PopupMenu popup = new PopupMenu();

		// One item per start type except nothing; the type chosen for a plain click is shown in
		// bold.
		for (StartType type : StartType.values())
		{
			if (type != StartType.nothing)
			{
				MenuItem item = new MenuItem(menuLabel(type));

				item.setFont(new Font("Arial", type == appSettings.getClickStartType() ? Font.BOLD : Font.PLAIN, 12));

				item.addActionListener(new StartProcessActionListener(type));
				popup.add(item);

				menuItems.put(type, item);
			}
		}

		popup.addSeparator();

		historyMenu = new Menu("Screen Shot History");
		refreshHistoryMenu();
		popup.add(historyMenu);

		popup.addSeparator();

		if (!Platform.isLinux())
		{
			// Any existing startup entry is removed first and re-added only if the setting is on,
			// so the entry ends up matching the current setting.
			setupRunAtStartup(false);

			if (appSettings.isRunAtStartUp())
			{
				setupRunAtStartup(true);
			}

			String category = Platform.isMac() ? "Preferences" : "Settings";
			MenuItem settings = new MenuItem(category + "...");
			settings.addActionListener(new SettingsActionListener(category));
			popup.add(settings);

			popup.addSeparator();

			MenuItem checkUpdates = new MenuItem("Check for Updates");
			checkUpdates.addActionListener(new CheckUpdatesActionListener());
			popup.add(checkUpdates);
		}

		// A Mac app gets the popup as its dock menu, with no tray icon and no exit item; trayIcon
		// stays null, so showTrayMessage does nothing.
		if (isMacApp)
		{
			MacSupport.setDockMenu(popup);
		}
		else
		{
			popup.addSeparator();

			MenuItem exitItem = new MenuItem(Platform.isMac() ? "Quit" : "Exit");

			exitItem.addActionListener(new ExitActionListener());
			popup.add(exitItem);

			trayIcon = new TrayIcon(image, appName, popup);
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new TrayClickListener());
			trayIcon.addActionListener(new TrayDefaultActionListener());

			try
			{
				SystemTray.getSystemTray().add(trayIcon);
			}
			catch (AWTException e)
			{
				Log.warn("TrayIcon could not be added.");
			}

			showTrayMessage("Click icon to get started.");
		}

		// Hotkeys are registered before the listener is attached.
		registerHotKeys();
		com.lorromex.Native.addHotKeyListener(new HotkeyListener());

		// Stays -1 if the command server fails; this value is still saved, so a later instance
		// logs that it cannot open this one.
		int port = -1;

		try
		{
			Log.info("Starting command server.");
			commandServer = new CommandServer(new OpenCommandHandler());
			port = commandServer.getPort();
		}
		catch (Exception ex)
		{
			Log.error("Failed to start command server to listen for open.", ex);
		}

		appSettings.setCommandServerPort(port);

		appSettings.save();

		// Command-line args are handled later on the event thread, after setup finishes.
		EventQueue.invokeLater(new CommandLineArgRunnable(args));
	}

	/**
	 * Returns true only when a new child process was launched. Every refusal, forwarded command or
	 * IOException returns false, and main uses false to exit in free mode.
	 */
	static boolean startProcess(StartType type)
	{
		if (type == StartType.shot)
		{
			// A shot is refused when the screenshot tool's lock is held or a shot process from
			// this tray is still recorded.
			if (InstanceLock.isRunning(Constants.screenShotName))
			{
				// Ignore if there's already one running.
				return false;
			}
			if (shotProcess != null)
			{
				// Ignore if we just started one.
				return false;
			}
		}
		else
		{
			// If the main app already holds its lock, the command is forwarded to the first local
			// port that answers, and no process is started. The recorder type sends
			// startRecording; every other type sends open.
			if (InstanceLock.isRunning(Constants.appName))
			{
				// Okay if the main app is locked already then it can show
				// itself or start recording.
				Command command = type == StartType.recorder ? Command.startRecording : Command.open;

				// Error reporting is turned off only while probing ports, so failed ports stay
				// quiet; it is turned back on afterwards.
				Downloader.setSuppressErrors(true);

				for (int port : Constants.ports)
				{
					try
					{
						Downloader.fetch("http://127.0.0.1:" + port + "/" + command.name());
						Log.info("Successfully connected to app listener on port: " + port);
						break;
					}
					catch (Exception ex)
					{
						// Try the next port.
					}
				}

				Downloader.setSuppressErrors(false);

				return false;
			}

			if (recorderProcess != null)
			{
				return false;
			}
		}

		// Non-shot launches may first show a pending update notice; accepting it starts the update
		// and cancels this launch.
		if (type != StartType.shot && type != StartType.nothing)
		{
			if (!showUpdateNotification())
			{
				return false;
			}
		}

		Log.info("Starting process. (type: " + type + ")");

		String message = type.toString();

		try
		{
			// Args are read from a newly built TrayPreferences rather than from appSettings.
			String[] extraArgs = new TrayPreferences().getArgs();

			String launcherPath = System.getProperty("som.launcher.path");
			if (launcherPath == null)
			{
				// Without a given launcher path, Mac OS 10.6 or newer tries to extract a launcher
				// app; if that fails, it is logged and plain java is used.
				if (OsChecks.isMacOsTenSixOrNewer())
				{
					try
					{
						Log.info("Found 10.6 or later mac so trying to get launcher app.");
						launcherPath = AppLauncherInstaller.extractLauncher("http://cdn.launcher-host.example/jars/launch-mac-app-1.0.zip", "Screencast-O-Matic");
					}
					catch (Exception ex)
					{
						Log.error("Failed to download launcher.", ex);
					}
				}
			}

			// A jre folder in the app directory is preferred over the running JVM's java.home, and
			// a launcher path overrides both.
			String bundledJrePath = AppDirHolder.getDir().getDirPath() + "jre";
			File bundledJreDir = new File(bundledJrePath);

			String javaCommand;
			if (bundledJreDir.exists())
			{
				javaCommand = AppDirHolder.getDir().getDirPath() + "jre\\bin\\java";
			}
			else
			{
				javaCommand = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			}

			if (launcherPath != null)
			{
				javaCommand = launcherPath;
			}

			StringBuilder sb = new StringBuilder(ProcessRunner.escapeArgument(javaCommand));

			// -d32 is added only when java itself is run on Leopard or later, never when a
			// launcher is used.
			if (Platform.isMacOsXLeopardOrLater() && launcherPath == null)
			{
				sb.append(" -d32 ");
			}
			String exePath = System.getProperty("som.exe.path");

			// Enable EXE path if needed.
			if (exePath != null)
			{
				sb.append(" -Dsom.exe.path=");
				// Every whitespace character is replaced with a marker so the path stays one token
				// in the command string; "C:\My Dir\a.exe" becomes "C:\My-!SPACE!-Dir\a.exe".
				sb.append(exePath.replaceAll("\\s", "-!SPACE!-"));
			}

			// Pass on splash screen location.
			if (System.getProperty("som.launcher.splash") != null)
			{
				sb.append(" -splash:" + System.getProperty("som.launcher.splash"));
			}

			// Each classpath entry is followed by the path separator, and the list ends with ".",
			// so the app directory (the working directory) is also on the classpath.
			sb.append(" -Xmx512m -cp ");
			for (String jar : getClasspathEntries())
			{
				sb.append(jar).append(File.pathSeparator);
			}
			sb.append(". LorroMex");

			if (extraArgs != null)
			{
				for (String arg : extraArgs)
				{
					sb.append(" ").append(ProcessRunner.escapeArgument(arg));
				}
			}

			if (type == StartType.recorder)
			{
				sb.append(" recorder");
			}
			else if (type == StartType.shot)
			{
				sb.append(" shot");

				// A new screenshot is captured and committed here, before the child starts, and
				// its id is passed on; otherwise the pending id is passed once and cleared.
				if (pendingShotPath == null)
				{
					ScreenShot shot = new ScreenShot();
					shot.capture();
					shot.commit();
					sb.append(" ").append(shot.getId());
					lastShotPath = shot.getId();
				}
				else
				{
					lastShotPath = pendingShotPath;
					sb.append(" ").append(pendingShotPath);
					pendingShotPath = null;

					message = "Loading existing screen shot.";
				}
			}
			// The message is the type's name unless an existing screenshot is being loaded.
			showTrayMessage(message);

			File workingDir = new File(AppDirHolder.getDir().getDirPath());
			ProcessRunner runner = new ProcessRunner(sb.toString(), workingDir, false);
			runner.readOutput();

			// The runner is stored before the completion thread starts, so it blocks duplicates at
			// once.
			if (type != StartType.shot)
			{
				recorderProcess = runner;
			}
			else
			{
				shotProcess = runner;
			}

			new Thread(new StartupCompletionRunnable(runner, type)).start();
		}
		catch (IOException ex)
		{
			Log.error(ex);
			return false;
		}
		return true;
	}

	/**
	 * On a Mac app this does nothing. Elsewhere on a Mac it adds or removes a login item through
	 * AppleScript; on other systems it calls the native library and returns before exec.
	 */
	public static void setupRunAtStartup(boolean enabled)
	{
		if (isMacApp)
		{
			return;
		}

		String[] cmdarray;

		if (!Platform.isMac())
		{
			try
			{
				String runCmd;

				// The .exe in the app directory is preferred; otherwise the command is javaw -jar
				// on the tray jar, with both paths quoted for spaces.
				File launcherLoc = new File(AppDirHolder.getDir().getDirPath() + "Screencast-O-Matic.exe");

				if (launcherLoc.exists())
				{
					runCmd = AppDirHolder.getDir().getDirPath() + "Screencast-O-Matic.exe";
				}
				else
				{
					String javaCommand = System.getProperty("java.home") + File.separator + "bin" + File.separator + "javaw";
					String jarPath = AppDirHolder.getDir().getDirPath() + AppDirHolder.getDir().findJar("LorroMexTray");
					runCmd = "\"" + javaCommand + "\" -jar \"" + jarPath + "\"";
				}

				Native.loadNativeLib();
				Native.setRunAtStartUp(enabled, runCmd);
			}
			catch (Exception ex)
			{
				Log.error("Failed to set run at startup.", ex);
			}

			return;
		}
		else
		{
			String appPath = System.getProperty("som.app.path");
			String script = "";

			if (enabled)
			{
				if (appPath != null)
				{
					// /Applications/Screencast-O-Matic.app
					script = "tell application \"System Events\"\n" + "       make login item at end with properties {path:\"" + appPath + "\", hidden:false}\n" + "end tell";
				}
				else
				{
					// Without som.app.path, the login item points to LorroMex.app under
					// Library/som in the user's home folder.
					script = "set myPath to path to home folder as string\n" + "set appPath to POSIX path of alias myPath & \"Library/som/LorroMex.app\"\n" + "tell application \"System Events\"\n" + "       make login item at end with properties {path:appPath, hidden:false}\n" + "end tell";
				}
			}
			else
			{
				if (appPath != null)
				{
					Log.info("Found app path: " + appPath);
					// The login item name is the last path segment with ".app" removed; for
					// "/Applications/Foo.app" the name is "Foo".
					String[] parts = appPath.split("/");
					String appName = parts[parts.length - 1].replace(".app", "");
					Log.info("Found app name: " + appName);

					script = "tell application \"System Events\"\n" + "       get the name of every login item\n" + "       if login item \"" + appName + "\" exists then\n" + "               delete login item \"" + appName + "\"\n" + "       end if\n" + "end tell";
				}
				else
				{
					script = "tell application \"System Events\"\n" + "       get the name of every login item\n" + "       if login item \"LorroMex\" exists then\n" + "               delete login item \"LorroMex\"\n" + "       end if\n" + "end tell";
				}
			}

			cmdarray = new String[] { "osascript", "-e", script };
		}
		try
		{
			Runtime.getRuntime().exec(cmdarray);
		}
		catch (IOException ex)
		{
			Log.error("Failed to set startup at runtime.", ex);
		}
	}

	static String menuLabel(StartType type)
	{
		String label = type.toString();
		// A non-empty hotkey is appended after a bar; the type "shot" with hotkey "H" becomes
		// "shot  |  H".
		if (appSettings.getHotkeyMap().get(type) != null && ((String) appSettings.getHotkeyMap().get(type)).length() > 0)
		{
			label += "  |  " + appSettings.getHotkeyMap().get(type);
		}
		return label;
	}

	static void registerHotKeys()
	{
		try
		{
			// The listener is stopped first, so each call replaces the previous hotkey set instead
			// of adding to it.
			com.lorromex.Native.stopListner();

			List<String> hotkeys = new ArrayList<String>();
			for (StartType type : StartType.values())
			{
				if (type != StartType.nothing)
				{
					String s = (String) appSettings.getHotkeyMap().get(type);
					if (s != null && s.length() > 0)
					{
						Log.info("Adding hotkey to listen for: " + s);
						// On a Mac, OPTION is renamed ALT and COMMAND is renamed CTRL before
						// registration.
						hotkeys.add(Platform.isMac() ? s.replace("OPTION", "ALT").replace("COMMAND", "CTRL") : s);
					}
				}
			}

			if (!hotkeys.isEmpty())
			{
				com.lorromex.Native.start(hotkeys.toArray(new String[0]));
			}
			else
			{
				Log.info("No hotkeys so not starting Native.");
			}
		}
		catch (Exception ex)
		{
			Log.error("Failed to setup hotkeys.", ex);
		}
	}

	/**
	 * Rebuilds the history menu from scratch. A limit of 0 deletes every stored shot. Otherwise
	 * shots are listed in the comparator's order, and shots past the limit are deleted from disk;
	 * with a limit of 3 and 5 shots, 3 are shown and the last 2 in that order are deleted.
	 */
	static void refreshHistoryMenu()
	{
		historyMenu.removeAll();

		Map shots = ScreenShot.listShots();

		if (shots.isEmpty() || appSettings.getNumLastScreenShots() == 0)
		{
			if (!shots.isEmpty())
			{
				ScreenShot.deleteAllShots();
			}

			historyMenu.add(new MenuItem("No Screen Shots"));
		}
		else
		{
			SortedSet values = new TreeSet(new MostRecentFirstComparator(shots));
			values.addAll(shots.keySet());

			int displayedShots = 0;

			for (Iterator it = values.iterator(); it.hasNext();)
			{
				String shotId = (String) it.next();

				if (displayedShots == appSettings.getNumLastScreenShots())
				{
					Log.info("Removing screenshot since we're told to only keep " + appSettings.getNumLastScreenShots() + ": " + shotId);
					ScreenShot.deleteShot(shotId);
					continue;
				}

				// Each item is labelled with the shot's stored date in the default date format,
				// and clicking it loads that shot id.
				MenuItem item = new MenuItem(DateFormat.getInstance().format((Date) shots.get(shotId)));
				item.addActionListener(new ScreenShotLoadListener(shotId));
				historyMenu.add(item);

				displayedShots++;
			}

			historyMenu.addSeparator();

			MenuItem deleteAllItem = new MenuItem("Delete All");

			deleteAllItem.addActionListener(new ClearStaleEntriesListener());

			historyMenu.add(deleteAllItem);
		}
	}

	private static void showTrayMessage(String s)
	{
		if (Platform.isMac())
		{
			// Tray messages are not shown on Mac.
		}
		else
		{
			// trayIcon is still null before the icon is created and for a Mac app, so these
			// messages are skipped.
			if (trayIcon == null)
			{
				return;
			}
			try
			{
				trayIcon.displayMessage(appName, s, TrayIcon.MessageType.INFO);
			}
			catch (Exception ex)
			{
				Log.error("Failed to display message.", ex);
			}
		}
	}

	/**
	 * Stores the URL list for downloadAll and returns true as soon as any URL's file name is
	 * missing from the app directory.
	 */
	static boolean needsUpdateDownload() throws MalformedURLException
	{
		updateUrls = Downloader.fetch(Constants.baseUrl + "/getlatestversions").split("\n");

		for (String url : updateUrls)
		{
			if (!isDownloaded(url))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only if a URL containing "Tray" was newly downloaded. Files already present are
	 * skipped but still count their 100 units of progress.
	 */
	static boolean downloadAll(ProgressListener progressListener) throws IOException, InterruptedException
	{
		pendingRenames.clear();

		// Cycle through and get the new updates.
		downloadTotal = updateUrls.length * 100;

		boolean hasTray = false;

		downloadProgress = 0;

		try
		{
			for (String url : updateUrls)
			{
				if (downloadJar(url, new ProgressScaleListener(progressListener)))
				{
					if (url.contains("Tray"))
					{
						hasTray = true;
					}
				}

				downloadProgress += 100;
			}

			// Renaming starts only after all downloads finish, so a failure or cancellation
			// partway through renames nothing.
			for (Iterator i = pendingRenames.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				File tmpFile = (File) entry.getKey();
				File destFile = (File) entry.getValue();

				if (tmpFile.renameTo(destFile) == false)
				{
					throw new RuntimeException("Failed to rename: " + tmpFile + " to: " + destFile);
				}
			}

			// Clearing the map on success leaves nothing for the finally loop, which otherwise
			// deletes the temp files still listed.
			pendingRenames.clear();
		}
		finally
		{
			Log.info("Found some waiting rename so deleting since we must have an error or been cancelled.");
			for (Iterator i = pendingRenames.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				File tmpFile = (File) entry.getKey();
				tmpFile.delete();
			}
		}

		return hasTray;
	}

	private static String fileName(URL url)
	{
		// Keeps the text after the last slash; "/jars/a.jar" gives "a.jar".
		return url.getFile().substring(url.getFile().lastIndexOf("/") + 1);
	}

	private static boolean isDownloaded(String url) throws MalformedURLException
	{
		String fileName = fileName(new URL(url));
		File file = AppDirHolder.getDir().resolveFile(fileName, "");

		return file.exists();
	}

	private static boolean downloadJar(String url, ProgressListener listener) throws IOException, InterruptedException
	{
		String fileName = fileName(new URL(url));
		File destFile = AppDirHolder.getDir().resolveFile(fileName, "");

		// Returns false without downloading when the jar already exists.
		if (destFile.exists())
		{
			Log.info("Found existing so not downloading: " + destFile);
			return false;
		}
		Log.info("Downloading jar: " + url);

		// The temp name ends with the current time in milliseconds, so each attempt uses a new
		// file name.
		File tmpFile = AppDirHolder.getDir().resolveFile(fileName, ".tmp." + System.currentTimeMillis());
		if (tmpFile.exists())
		{
			if (tmpFile.delete() == false)
			{
				throw new RuntimeException("Old tmp file in the way and we can't delete: " + tmpFile);
			}
		}

		// Registered before writing, so a partial file is still deleted if the download throws.
		pendingRenames.put(tmpFile, destFile);

		FileOutputStream fos = new FileOutputStream(tmpFile, false);
		try
		{
			InputStream is = Downloader.open(url);
			try
			{
				int length = is.available();

				int total = 0;
				byte[] b = new byte[8192];
				// Reads in 8 KB chunks and checks for cancellation before writing each chunk.
				for (int len = 0; (len = is.read(b)) != -1;)
				{
					if (downloadCancelled)
					{
						throw new InterruptedException("Download is bailed.");
					}
					fos.write(b, 0, len);
					total += len;

					// The length is the content length, unknown (-1) when the server sends none.
					listener.setProgress(length > 0 ? (int) ((total * 100L) / length) : 0);
				}
			}
			finally
			{
				is.close();
			}
		}
		finally
		{
			fos.close();
		}

		Log.info("Downloaded jar: " + url + " (size: " + tmpFile.length() + ")");

		return true;
	}

	private static FileMonitor	singleInstance;

	private static CommandServer	commandServer;

	private static void scheduleUpdateChecks()
	{
		long delay = 0;
		long day = 1000L * 60L * 60L * 24L;

		// Runs the first check at once and then every 86,400,000 ms (one day) at a fixed rate.
		new java.util.Timer().scheduleAtFixedRate(new AutoUpdateCheckTask(), delay, day);
	}

	/**
	 * Returns true when the launch may go ahead. It returns false if a notice is already open or
	 * the user accepts the update.
	 */
	private static boolean showUpdateNotification()
	{
		if (updateNotifyDialog != null)
		{
			Log.info("Update already showing so bring to top.");
			updateNotifyDialog.setAlwaysOnTop(true);
			updateNotifyDialog.requestFocusInWindow();
			updateNotifyDialog.setAlwaysOnTop(false);
			return false;
		}

		if (updatePrefs.get("notifyUpdateHtml") == null)
		{
			return true;
		}

		String html = (String) updatePrefs.get("notifyUpdateHtml");
		// The stored HTML is cleared and lastCheck saved before the dialog is shown, so each
		// notice appears only once.
		updatePrefs.put("notifyUpdateHtml", null);
		updatePrefs.put("lastCheck", System.currentTimeMillis());
		updatePrefs.save(true);

		updateNotifyDialog = new NotifyUpdateAvailableDialog(html);
		updateNotifyDialog.setTitle("Screencast-O-Matic");
		updateNotifyDialog.setIconImage(dialogIcon);
		updateNotifyDialog.pack();
		updateNotifyDialog.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		updateNotifyDialog.setLocation(screenSize.width / 2 - updateNotifyDialog.getSize().width / 2, screenSize.height / 2 - updateNotifyDialog.getSize().height / 2);

		EventQueue.invokeLater(new WindowFocusTask());

		updateNotifyDialog.setVisible(true);

		boolean accepted = updateNotifyDialog.isAccepted();
		if (accepted)
		{
			TrayMain.showUpdateProgress();
		}
		// The reference is cleared after the dialog's result is read, so a later call can show a
		// new notice.
		updateNotifyDialog = null;

		return !accepted;
	}

	static void showUpdateProgress()
	{
		if (updateProgressDialog != null)
		{
			Log.info("Update already showing so bring to top.");
			updateProgressDialog.setAlwaysOnTop(true);
			updateProgressDialog.requestFocusInWindow();
			updateProgressDialog.setAlwaysOnTop(false);
			return;
		}

		// The cancel flag is reset before a new check starts, so a previous cancellation does not
		// stop this download.
		downloadCancelled = false;

		updateProgressDialog = new UpdateProgressDialog("Checking for new update...");

		// The thread is created before the dialog so the window listener can be given it; it is
		// started only after the dialog is shown.
		final Thread updateCheckThread = new Thread(new UpdateCheckTask());

		updateProgressDialog.setTitle("Screencast-O-Matic");
		updateProgressDialog.setIconImage(dialogIcon);
		updateProgressDialog.pack();
		updateProgressDialog.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		updateProgressDialog.setLocation(screenSize.width / 2 - updateProgressDialog.getSize().width / 2, screenSize.height / 2 - updateProgressDialog.getSize().height / 2);
		updateProgressDialog.setVisible(true);

		updateProgressDialog.addWindowListener(new UpdateDialogWindowAdapter(updateCheckThread));

		updateProgressDialog.setAlwaysOnTop(true);
		updateProgressDialog.requestFocusInWindow();
		updateProgressDialog.setAlwaysOnTop(false);

		updateCheckThread.start();
	}

}
