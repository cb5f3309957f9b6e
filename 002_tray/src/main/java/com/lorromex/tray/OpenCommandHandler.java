/*
 * Command server handler that starts the recordings process for an "open" command, ignoring case;
 * any other command is ignored but still gets ok.
 */
package com.lorromex.tray;

import com.lorromex.common.CommandServer;
import com.lorromex.common.RequestHandler;
import com.lorromex.common.SOMTray;

final class OpenCommandHandler implements RequestHandler {

    @Override
    public CommandServer.CommandHandler.Result handle(String command) {
        if (command.equalsIgnoreCase("open")) {
            TrayMain.startProcess(SOMTray.StartType.recordings);
        }

        // always return ok
        return CommandServer.CommandHandler.Result.ok;
    }
}
