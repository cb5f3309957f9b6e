/*
 * Callback taking a progress value; UpdateProgressCallback forwards it to the update dialog as a
 * percent.
 */
package com.lorromex.tray;

interface ProgressListener {
    void setProgress(int progress);
}
