package com.lorromex.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences for the tray.
 */
public class TrayPreferences {
	/**
	 * The store preferences are kept into.
	 */
	private Store prefs;

	public TrayPreferences() {
		prefs = Store.open("som-tray");
	}

	/**
	 * Get and set the stored launch args.
	 */
	public String[] getArgs() {
		// Returns null when no args were stored.
		return (String[]) prefs.get(SOMTray.Params.args);
	}
	
	public void setArgs(String[] args) {
		prefs.put(SOMTray.Params.args, args);
	}
	
	/**
	 * Set the current session.
	 */
	public void setSession(String session) {
		// Starting a new session also clears lmo and records when the session was set.
		prefs.put(SOMTray.Params.lmo, Boolean.FALSE);
		prefs.put(SOMTray.Params.sessionSetTime, Long.valueOf(System.currentTimeMillis()));
		prefs.put(SOMTray.Params.session, session);
	}

	
	/**
	 * The start type used on click.
	 */
	public SOMTray.StartType getClickStartType() {
		// Defaults to "recorder" on Windows, "nothing" elsewhere; a stored string that is not a
		// StartType name makes valueOf throw.
		return SOMTray.StartType.valueOf((String) prefs.get(SOMTray.Params.clickStartType, Platform.isWindows() ? "recorder" : "nothing"));
	}
	
	public void setClickStartType(SOMTray.StartType type) {
		prefs.put(SOMTray.Params.clickStartType, type.name());
	}
	
	
	/**
	 * When true, the tray app will be launched again at machine start.
	 */
	public boolean isRunAtStartUp() {
		return (Boolean) prefs.get(SOMTray.Params.runAtStartUp, Boolean.TRUE);
	}
	
	public void setRunAtStartUp(boolean b) {
		prefs.put(SOMTray.Params.runAtStartUp, Boolean.valueOf(b));
	}
	
	/**
	 * Get and set the number of last screen shots.
	 */
	public int getNumLastScreenShots() {
		// Defaults to 10 when nothing is stored.
		return (Integer) prefs.get(SOMTray.Params.numLastScreenShots, 10);
	}
	
	public void setNumLastScreenShots(int num) {
		prefs.put(SOMTray.Params.numLastScreenShots, Integer.valueOf(num));
	}
	
	/**
	 * Port where the command server is listening.
	 */
	public int getCommandServerPort() {
		// -1 means no port has been stored yet.
		return (Integer) prefs.get(SOMTray.Params.commandServerPort, -1);
	}
	
	public void setCommandServerPort(int port) {
		prefs.put(SOMTray.Params.commandServerPort, Integer.valueOf(port));
	}
	
	private Map<SOMTray.StartType, Object> hotkeys;
	
	public Map<SOMTray.StartType, Object> getHotkeyMap() {
		// The map is built once and handed out live; callers change it in place, and save() writes
		// those changes back.
		if (hotkeys != null) return hotkeys;
		hotkeys = new HashMap<SOMTray.StartType, Object>();
		HashMap<String, Object> stored = (HashMap<String, Object>) prefs.get(SOMTray.Params.hotkeyMap);
		if (stored == null) return hotkeys;
		for (Map.Entry<String, Object> entry : stored.entrySet()) {
			// Stored keys are enum names, so a key not in StartType throws here.
			hotkeys.put(SOMTray.StartType.valueOf(entry.getKey()), entry.getValue());
		}
		return hotkeys;
	}
	
	public void save() {
		// Hotkeys are written only if the map was ever read; otherwise the stored map stays as it
		// is.
		if (hotkeys != null) {
			HashMap<String, Object> toSave = new HashMap<String, Object>();
			for (Map.Entry<SOMTray.StartType, Object> entry : hotkeys.entrySet()) {
				toSave.put(entry.getKey().name(), entry.getValue());
			}
			prefs.put(SOMTray.Params.hotkeyMap, toSave);
		}
		prefs.save(true);
	}
	

}
