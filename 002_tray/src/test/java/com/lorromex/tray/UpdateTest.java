package com.lorromex.tray;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorromex.common.Store;

/**
 * Update checks and downloads against the local web server of NewTrayTest.
 */
class UpdateTest {

    /**
     * Names in the app directory that contain ".tmp", so a test can show that a cancelled or
     * finished download leaves no partial file behind.
     */
    static List<String> tmpFiles() {
        List<String> names = new ArrayList<String>();
        for (String name : new File(NewTrayTest.dir.getDirPath()).list()) if (name.contains(".tmp")) names.add(name);
        return names;
    }

    @Test
    void weeklyCheckStoresTheNotifyTextAndTheDownloadBringsTheMissingJars() throws Exception {
        NewTrayTest.start();
        String base = com.lorromex.common.Constants.baseUrl;
        NewTrayTest.files.put("/getlatestversions", (base + "/jars/LorroMexEditor-1.0.jar\n" + base + "/jars/SOMSkinTray-2.0.jar").getBytes());
        // The length is checked again after the download, to prove the whole 22,000,000-byte body
        // was written.
        NewTrayTest.files.put("/jars/SOMSkinTray-2.0.jar", new byte[22000000]);
        NewTrayTest.files.put("/getnotifyupdatehtml", "300,80\n<b>New!</b>".getBytes());
        // Deleting the jar first makes needsUpdateDownload true.
        new File(NewTrayTest.dir.getDirPath(), "SOMSkinTray-2.0.jar").delete();

        TrayMain.updatePrefs = Store.open("autoCheckUpdates");
        // 8 days back (691,200,000 ms) puts the last check outside the week, so this run must
        // fetch the notify text.
        TrayMain.updatePrefs.put("lastCheck", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        new AutoUpdateCheckTask().run();
        assertEquals("300,80\n<b>New!</b>", Store.open("autoCheckUpdates").get("notifyUpdateHtml"));
        long checked = (Long) Store.open("autoCheckUpdates").get("lastCheck");
        assertTrue(System.currentTimeMillis() - checked < 60000);
        // With the text cleared, the second run falls within the week and must not fetch it again,
        // so it stays null.
        TrayMain.updatePrefs.put("notifyUpdateHtml", null);
        new AutoUpdateCheckTask().run();
        assertNull(TrayMain.updatePrefs.get("notifyUpdateHtml"), "checked again within the week");

        NotifyUpdateAvailableDialog notify = new NotifyUpdateAvailableDialog("300,80\n<b>New!</b>");
        assertFalse(notify.isAccepted());
        new NotifyOkActionListener(notify).actionPerformed(null);
        assertTrue(notify.isAccepted());

        // With the cancel flag set, downloadAll has to throw and leave neither a .tmp file nor the
        // jar.
        TrayMain.downloadCancelled = true;
        assertTrue(TrayMain.needsUpdateDownload());
        assertThrows(InterruptedException.class, () -> TrayMain.downloadAll(p -> { }));
        assertEquals(List.of(), tmpFiles());
        assertFalse(new File(NewTrayTest.dir.getDirPath(), "SOMSkinTray-2.0.jar").exists());

        TrayMain.downloadCancelled = false;
        List<Integer> progress = new ArrayList<Integer>();
        assertTrue(TrayMain.downloadAll(progress::add), "a tray jar came");
        assertEquals(100, progress.get(progress.size() - 1));
        // Every reported percentage must stay in the range 0 to 100.
        for (int p : progress) assertTrue(p >= 0 && p <= 100, "progress " + p);
        assertEquals(22000000, new File(NewTrayTest.dir.getDirPath(), "SOMSkinTray-2.0.jar").length());
        assertEquals(List.of(), tmpFiles());
        assertFalse(TrayMain.needsUpdateDownload());
    }

    /**
     * Closes the progress dialog while the server is answering the given path. Closing it must end
     * the task with no exception and set the dialog reference to null.
     */
    static void checkClosingTheDialogOn(String path) throws Exception {
        TrayMain.downloadCancelled = false;
        TrayMain.updateProgressDialog = new UpdateProgressDialog("Checking for new update...");
        UpdateCheckTask task = new UpdateCheckTask();
        TrayMain.updateProgressDialog.pack();
        TrayMain.updateProgressDialog.addWindowListener(new UpdateDialogWindowAdapter(Thread.currentThread()));
        NewTrayTest.onRequest.put(path, () -> {
            try {
                EventQueue.invokeAndWait(() -> TrayMain.updateProgressDialog.dispose());
                // This empty task runs only after the events queued by dispose, so the window
                // listener has run before the server replies.
                EventQueue.invokeAndWait(() -> { });
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        task.run();
        // Clears any interrupt status left on this thread, so it does not reach later waits in the
        // same test.
        Thread.interrupted();
        assertNull(TrayMain.updateProgressDialog);
    }

    @Test
    void closingTheProgressDialogStopsTheCheckOrTheDownloadQuietly() throws Exception {
        NewTrayTest.start();
        String base = com.lorromex.common.Constants.baseUrl;
        File jar = new File(NewTrayTest.dir.getDirPath(), "SOMSkinTray-4.0.jar");
        jar.delete();
        NewTrayTest.files.put("/getlatestversions", (base + "/jars/SOMSkinTray-4.0.jar").getBytes());
        NewTrayTest.files.put("/jars/SOMSkinTray-4.0.jar", new byte[30000]);
        checkClosingTheDialogOn("/getlatestversions");
        assertFalse(jar.exists());
        assertEquals(List.of(), tmpFiles());

        // Second pass, with the path no longer served: closing the dialog must still end the check
        // quietly.
        NewTrayTest.files.remove("/getlatestversions");
        checkClosingTheDialogOn("/getlatestversions");
        // Puts back an empty version list for the tests that run after this one.
        NewTrayTest.files.put("/getlatestversions", new byte[0]);
    }
}
