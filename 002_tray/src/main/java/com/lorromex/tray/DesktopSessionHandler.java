/*
 * Handles a three-part, slash-separated command and accepts it only when the third part equals the
 * MD5 hex of the secret followed by the first two parts joined by a slash. An accepted request
 * gives a token and a user ID. For propage requests the token is decoded from the second part.
 * Otherwise the user ID and token are taken directly from the first and second parts. Both values
 * are saved to TrayMain.appSettings, and hiding the key dialog is then queued on the event thread.
 * Every rejection returns the error result.
 */
package com.lorromex.tray;

import com.lorromex.common.CommandServer.CommandHandler;
import com.lorromex.common.Log;
import com.lorromex.common.Md5Hash;
import com.lorromex.common.RequestHandler;
import com.lorromex.common.SessionToken;

import java.awt.EventQueue;

/**
 * Accepts "a/b/hash" requests, where hash must equal Md5Hash.md5Hex(secret + "a/b").
 */
final class DesktopSessionHandler implements RequestHandler {

    final String secret;
    final GetAppKeyDialog dialog;

    DesktopSessionHandler(String secret, GetAppKeyDialog dialog) {
        this.secret = secret;
        this.dialog = dialog;
    }

    @Override
    public CommandHandler.Result handle(String request) {
        // The limit of 3 keeps any further slashes inside the hash part, so "u/t/x/y" checks the
        // hash "x/y"; a request such as "u/t" gives 2 pieces and is rejected.
        String[] pieces = request.split("/", 3);
        if (pieces.length != 3) {
            Log.warn("Failed to use request: " + request);
            return CommandHandler.Result.error;
        }

        String userID = null;
        String token = null;
        if (!Md5Hash.md5Hex(secret + pieces[0] + '/' + pieces[1]).equals(pieces[2])) {
            Log.warn("Failed to check request: " + request);
            return CommandHandler.Result.error;
        }
        else if (request.startsWith("propage/")) {
            Log.info("Got new propage desktop session.");
            String encoded = pieces[1];

            SessionToken sessionToken = new SessionToken();
            sessionToken.decode(encoded);
            token = sessionToken.getUser();
            // Propage sessions store an empty user ID rather than null, so they still pass the
            // null check below.
            userID = "";
        } else {
            Log.info("Got new pro user desktop session.");
            userID = pieces[0];
            token = pieces[1];
        }

        // A propage token that does not decode leaves token null, and nothing is stored.
        if (userID != null && token != null) {
            TrayMain.appSettings.setSession(token);
            TrayMain.appSettings.setArgs(new String[] { token + "1", userID });
            TrayMain.appSettings.save();
            // Swing components are changed only on the event thread, so hiding is queued with
            // invokeLater.
            EventQueue.invokeLater(new HideDialogTask(this));
            return CommandHandler.Result.ok_and_done;
        } else {
            return CommandHandler.Result.error;
        }
    }
}
