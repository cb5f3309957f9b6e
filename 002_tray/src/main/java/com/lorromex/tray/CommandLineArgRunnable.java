package com.lorromex.tray;

import com.lorromex.common.Log;
import com.lorromex.common.SOMTray;

/** runs the start type given on the command line */
final class CommandLineArgRunnable implements Runnable {

    /**
     * Command-line arguments. Only a single argument is acted on.
     */
    final String[] args;

    CommandLineArgRunnable(String[] args) {
        this.args = args;
    }

    @Override
    public void run() {
        // the start type is the last word of a single arg
        if (args.length == 1) {
            Log.info("Got arg: " + args[0]);

            // With an argument of "x y open", the last word "open" is used.
            String[] parts = args[0].split(" ");
            String startType = parts[parts.length - 1];
            // "open" maps to the default start type the user chose in settings.
            if (startType.equalsIgnoreCase("open")) {
                startType = TrayMain.appSettings.getClickStartType().name();
            }

            // only handle actual start types
            if (!startType.equals(SOMTray.StartType.nothing.name())) {
                try {
                    TrayMain.startProcess(SOMTray.StartType.valueOf(startType));
                }
                catch (IllegalArgumentException ex) {
                    Log.error("No start type found for arg: " + startType, ex);
                }
            }
        }
    }
}
