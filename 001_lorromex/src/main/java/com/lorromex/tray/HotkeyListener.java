/*
 * Reacts to global hot keys by starting every tray process whose configured hot key matches the
 * key string received, and logs setup failures.
 */
package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.Platform;
import com.lorromex.common.SOMTray;
import com.lorromex.HotKeyListener;

import java.util.Map;

final class HotkeyListener implements HotKeyListener {
        @Override
        public void onListenerFailed() {
            Log.info("Failed to setup hotkey listener.");
        }

        @Override
        public void onHotKey(String hotKey) {
            // Mac modifier names are swapped in before matching, for example "CTRL+ALT+S" becomes
            // "COMMAND+OPTION+S".
            if (Platform.isMac()) hotKey = hotKey.replace("ALT", "OPTION").replace("CTRL", "COMMAND");
            Log.info("Got hot key for tray: " + hotKey);
            // The loop does not stop at the first match, so every start type mapped to the same
            // key is started.
            for (Map.Entry<SOMTray.StartType, Object> entry : TrayMain.settings.getHotkeyMap().entrySet()) {
                if (hotKey.equals(entry.getValue())) {
                    TrayMain.startProcess(entry.getKey());
                }
            }
        }
    }
