/*
 * Wraps another progress listener, adding the shared downloadProgress offset and scaling against
 * downloadTotal to a percentage.
 */
package com.lorromex.tray;

final class ProgressScaleListener implements ProgressListener {

    final ProgressListener delegate;

    ProgressScaleListener(ProgressListener listener) {
        delegate = listener;
    }

    @Override
    public void setProgress(int progress) {
        // For example, an offset of 200, progress of 50 and total of 500 gives (250 * 100) / 500 =
        // 50; multiplying before dividing keeps integer precision.
        delegate.setProgress(((TrayMain.downloadProgress + progress) * 100) / TrayMain.downloadTotal);
    }
}
