/*
 * Accepts a signed session request, checks its MD5 signature against the shared secret, extracts a
 * user key and a session key, stores them in TrayMain.settings and hides the app-key dialog. Two
 * shapes are handled: a request starting with "propage/", whose second part is an encoded
 * SessionToken carrying the user and which gets an empty session key, and any other request, whose
 * first two parts are the session key and user key.
 */
package com.lorromex.tray;

import com.lorromex.common.CommandServer;
import com.lorromex.common.Log;
import com.lorromex.common.Md5Hash;
import com.lorromex.common.RequestHandler;
import com.lorromex.common.SessionToken;

import java.awt.EventQueue;

final class SessionRequestHandler implements RequestHandler {
    final String secret;
    final GetAppKeyDialog dialog;

    SessionRequestHandler(String secret, GetAppKeyDialog dialog) {
        this.secret = secret;
        this.dialog = dialog;
    }

    @Override
    public CommandServer.CommandHandler.Result handle(String request) {
        // request format: first/second/signature, signed with the shared secret
        String[] parts = request.split("/", 3);
        // With the split limit of 3, any extra slashes stay inside the signature part, so only
        // requests with fewer than three parts are rejected here.
        if (parts.length != 3) {
            Log.warn("Failed to use request: " + request);
            return CommandServer.CommandHandler.Result.error;
        }
        if (!Md5Hash.md5Hex(this.secret + parts[0] + "/" + parts[1]).equals(parts[2])) {
            Log.warn("Failed to check request: " + request);
            return CommandServer.CommandHandler.Result.error;
        }
        String sessionKey;
        String userKey;
        if (request.startsWith("propage/")) {
            Log.info("Got new propage desktop session.");
            String token = parts[1];
            SessionToken sessionToken = new SessionToken();
            sessionToken.decode(token);
            userKey = sessionToken.getUser();
            sessionKey = "";
        } else {
            Log.info("Got new pro user desktop session.");
            sessionKey = parts[0];
            userKey = parts[1];
        }
        if (sessionKey == null || userKey == null) {
            return CommandServer.CommandHandler.Result.error;
        }
        TrayMain.settings.setSession(userKey);
        // For user "u1" and session "abc" the stored args are "u11" and "abc".
        TrayMain.settings.setArgs(new String[]{userKey + "1", sessionKey});
        TrayMain.settings.save();
        // Hiding goes through EventQueue so the Swing dialog is changed on the event dispatch
        // thread.
        EventQueue.invokeLater(new HideDialogTask(this));
        return CommandServer.CommandHandler.Result.ok_and_done;
    }
}
