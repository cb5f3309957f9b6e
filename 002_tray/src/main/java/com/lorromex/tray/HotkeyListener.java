package com.lorromex.tray;

import com.lorromex.HotkeyHandler;
import com.lorromex.common.HotkeyUtils;
import com.lorromex.common.Log;
import com.lorromex.common.SOMTray;

import java.util.Map;
import java.util.Set;

/** handles the hotkey activation event */
final class HotkeyListener implements HotkeyHandler {

    @Override
    public void onSetupFailed() {
        Log.info("Failed to setup hotkey listener.");
    }

    /** the hot key was activated */
    @Override
    public void onHotkey(String hotkeys) {
        // go through all the actions and see if any got activated
        String processHotkeys = HotkeyUtils.normalize(hotkeys);
        Log.info("Got hot key for tray: " + processHotkeys);

        Set<Map.Entry<SOMTray.StartType, String>> entries = TrayMain.appSettings.getHotkeys().entrySet();
        // Every entry is checked, so if one combination is bound to several start types, all of
        // them start.
        for (Map.Entry<SOMTray.StartType, String> entry : entries) {
            // check if this is the action to be run
            if (entry.getValue().equals(processHotkeys)) {
                TrayMain.startProcess(entry.getKey());
            }
        }
    }
}
