package com.lorromex.tray;

import com.lorromex.HotKeyListener;
import com.lorromex.common.Log;
import com.lorromex.common.Platform;
import com.lorromex.common.SOMTray;

import java.util.Map;
import java.util.Set;

/** handles the hotkey activation event */
final class HotkeyListener implements HotKeyListener {

    @Override
    public void onListenerFailed() {
        Log.info("Failed to setup hotkey listener.");
    }

    /** the hot key was activated */
    @Override
    public void onHotKey(String hotKey) {
        // go through all the actions and see if any got activated
        String processHotkeys = Platform.isMac() ? hotKey.replace("ALT", "OPTION").replace("CTRL", "COMMAND") : hotKey;
        Log.info("Got hot key for tray: " + processHotkeys);

        Set<Map.Entry<SOMTray.StartType, Object>> entries = TrayMain.appSettings.getHotkeyMap().entrySet();
        // Every entry is checked, so if one combination is bound to several start types, all of
        // them start.
        for (Map.Entry<SOMTray.StartType, Object> entry : entries) {
            // check if this is the action to be run
            if (processHotkeys.equals(entry.getValue())) {
                TrayMain.startProcess(entry.getKey());
            }
        }
    }
}
