/*
 * Adds TrayMain.downloadProgress to each value and forwards it as an integer percentage of
 * TrayMain.downloadMax; 250 plus 500 out of 1000 gives 75.
 */
package com.lorromex.tray;

final class ScaledProgressListener implements ProgressListener {
    final ProgressListener delegate;

    ScaledProgressListener(ProgressListener progressListener) {
        this.delegate = progressListener;
    }

    @Override
    public void setProgress(int i) {
        this.delegate.setProgress((i + TrayMain.downloadProgress) * 100 / TrayMain.downloadMax);
    }
}
