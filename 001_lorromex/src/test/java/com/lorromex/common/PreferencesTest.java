package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PreferencesTest {

	@Test
	void trayPreferencesAndSessionSurviveARestart() {
		TestApp.dir();
		TrayPreferences prefs = new TrayPreferences();
		prefs.setArgs(new String[] { "user1", "key" });
		prefs.setSession("abc-123-x");
		prefs.setClickStartType(SOMTray.StartType.recorder);
		prefs.setRunAtStartUp(false);
		prefs.setNumLastScreenShots(3);
		prefs.setCommandServerPort(4567);
		prefs.getHotkeyMap().put(SOMTray.StartType.shot, "CTRL-ALT-K");
		prefs.save();
		// The session is stored with surrounding spaces; getSessionNumber below gives "123" from
		// it.
		new SessionPrefs().setSession(" abc-123-x ");

		TrayPreferences again = new TrayPreferences();
		assertArrayEquals(new String[] { "user1", "key" }, again.getArgs());
		assertEquals(SOMTray.StartType.recorder, again.getClickStartType());
		assertFalse(again.isRunAtStartUp());
		assertEquals(3, again.getNumLastScreenShots());
		assertEquals(4567, again.getCommandServerPort());
		assertEquals("CTRL-ALT-K", again.getHotkeyMap().get(SOMTray.StartType.shot));
		assertEquals("123", new SessionPrefs().getSessionNumber());
		assertTrue(new File(AppDirHolder.getDir().getDirPath() + "som-tray" + Store.EXTENSION).exists());
	}

	@Test
	void defaultsAndRemovedStores() {
		TestApp.dir();
		// Removing the store first makes every getter return its default.
		Store.remove("som-tray");
		TrayPreferences prefs = new TrayPreferences();
		assertNull(prefs.getArgs());
		// The default click type depends on the platform.
		assertEquals(Platform.isWindows() ? SOMTray.StartType.recorder : SOMTray.StartType.nothing, prefs.getClickStartType());
		assertTrue(prefs.isRunAtStartUp());
		assertEquals(10, prefs.getNumLastScreenShots());
		assertEquals(-1, prefs.getCommandServerPort());

		Store store = Store.open("removable");
		store.put("k", "v");
		store.commit();
		// The value is positive once the store is committed and 0 after it is removed.
		assertTrue(Store.getLong("removable") > 0);
		assertTrue(Store.remove("removable"));
		// A second remove finds nothing and returns false.
		assertFalse(Store.remove("removable"));
		assertEquals(0L, Store.getLong("removable"));
		assertNull(Store.open("removable").get("k"));
	}

	@Test
	void savingHotkeysOnlyWritesTheMapOnceRead() {
		TestApp.dir();
		TrayPreferences prefs = new TrayPreferences();
		prefs.getHotkeyMap().put(SOMTray.StartType.recorder, "SHIFT-R");
		prefs.save();
		// This instance never reads the hotkey map, so its save must leave the saved hotkeys as
		// they are.
		TrayPreferences other = new TrayPreferences();
		other.setNumLastScreenShots(5);
		other.save();
		Map<SOMTray.StartType, Object> hotkeys = new TrayPreferences().getHotkeyMap();
		assertEquals("SHIFT-R", hotkeys.get(SOMTray.StartType.recorder));
	}
}
