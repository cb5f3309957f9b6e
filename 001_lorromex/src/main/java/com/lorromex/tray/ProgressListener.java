/*
 * Callback that receives one integer progress value from a long-running operation.
 */
package com.lorromex.tray;

interface ProgressListener {
    void setProgress(int progress);
}
