package com.lorromex.tray;

import com.lorromex.common.NativeLibLoader;

public class Native {
    public static void loadNativeLib()
    {
        if (loaded) return;

        // On failure loaded stays false, so a later call tries the load again.
        if (!NativeLibLoader.loadNativeLibrary("http://videotool.example/native/SOMTrayNative-VERSION.zip", "1.0")) {
            throw new RuntimeException("Failed to load native lib");
        }
        loaded = true;
    }

    /*
    Sets whether the tray should start at login, and with which start type.
     */
    public static native boolean setRunAtStartUp(boolean run, String startType);

    static private boolean loaded;
}
