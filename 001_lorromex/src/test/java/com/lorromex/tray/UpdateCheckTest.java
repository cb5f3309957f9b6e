package com.lorromex.tray;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.lorromex.common.TestApp;
import com.sun.net.httpserver.HttpServer;

/**
 * The older tray's update check and download against a local web server that stands in for the
 * update host as the JVM's HTTP proxy. It sends no content length, as a chunked response.
 */
class UpdateCheckTest {
    static Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    static List<String> closeDialogOn = new CopyOnWriteArrayList<String>();

    /**
     * Disposes on the event thread, then queues an empty task so the events dispose raised are
     * handled before returning.
     */
    static void closeDialog() {
        try {
            EventQueue.invokeAndWait(() -> TrayMain.updateDialog.dispose());
            EventQueue.invokeAndWait(() -> { });
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the update task on the test thread; the window listener is given this thread to
     * interrupt when the dialog closes.
     */
    static void check() {
        TrayMain.downloadCancelled = false;
        TrayMain.updateDialog = new UpdateProgressDialog("Checking for new update...");
        UpdateCheckTask task = new UpdateCheckTask(null);
        TrayMain.updateDialog.pack();
        TrayMain.updateDialog.addWindowListener(new UpdateWindowListener(null, Thread.currentThread()));
        task.run();
        // Clears any interrupt the listener set, so later sleeps and waits in the test are not cut
        // short.
        Thread.interrupted();
    }

    @Test
    void checkDownloadsTheMissingJarsAndAClosedDialogStopsIt() throws Exception {
        File jar = new File(TestApp.dir().getDirPath(), "SOMSkinTray-3.0.jar");
        jar.delete();
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Closing the dialog inside the request acts as the user closing it in the middle of
            // the check.
            if (closeDialogOn.remove(path)) closeDialog();
            byte[] body = files.get(path);
            // A length of 0 sends a chunked reply with no Content-Length, so progress cannot come
            // from the declared length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : 0);
            OutputStream out = exchange.getResponseBody();
            if (body != null) out.write(body);
            out.close();
        });
        web.start();
        // The proxy settings send plain http requests for the update host to this server, which
        // sees only the path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + web.getAddress().getPort());
        try {
            files.put("/getlatestversions", "http://www.vendor.example/jars/SOMSkinTray-3.0.jar".getBytes());
            files.put("/jars/SOMSkinTray-3.0.jar", new byte[30000]);
            assertTrue(TrayMain.needsUpdate());
            List<Integer> progress = new ArrayList<Integer>();
            assertTrue(TrayMain.downloadUpdates(progress::add), "a tray jar came");
            assertFalse(progress.isEmpty());
            // Progress stays within 0 to 100 even when no length is known.
            for (int p : progress) assertTrue(p >= 0 && p <= 100, "progress " + p);
            assertEquals(30000, jar.length());
            assertFalse(TrayMain.needsUpdate());

            jar.delete();
            closeDialogOn.add("/getlatestversions");
            check();
            // Closing the dialog clears TrayMain.updateDialog.
            assertNull(TrayMain.updateDialog);
            assertFalse(jar.exists(), "the download stops once the dialog is closed");

            // With no version list the server returns 404, and closing the dialog still clears it.
            files.remove("/getlatestversions");
            closeDialogOn.add("/getlatestversions");
            check();
            assertNull(TrayMain.updateDialog);
        }
        finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            web.stop(0);
        }
    }
}
