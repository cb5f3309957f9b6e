/*
 * Command handler that starts the recordings process when it receives "open", in any case.
 */
package com.lorromex.tray;

import com.lorromex.common.CommandServer;
import com.lorromex.common.RequestHandler;
import com.lorromex.common.SOMTray;

final class OpenCommandHandler implements RequestHandler {
    @Override
    public CommandServer.CommandHandler.Result handle(String request) {
        if (request.equalsIgnoreCase("open")) {
            TrayMain.startProcess(SOMTray.StartType.recordings);
        }
        // Returns ok whether or not the request was recognised.
        return CommandServer.CommandHandler.Result.ok;
    }
}
