package com.lorromex;

import com.lorromex.common.Log;

/**
 * Runs native capture on its own thread; startWebCam blocks until stopWebCam.
 */
class WebCamTask implements Runnable {
   final int deviceIndex;
   final int frameRate;
   final int width;
   final int height;

   WebCamTask(int webCamIndex, int frameRate, int width, int height) {
      this.deviceIndex = webCamIndex;
      this.frameRate = frameRate;
      this.width = width;
      this.height = height;
   }

   public void run() {
      Log.info("Calling start for the native web cam stuff.");
      // The return value is ignored, so a failed start only shows as no frames arriving.
      Native.startWebCam(this.deviceIndex, this.frameRate, this.width, this.height);
   }
}
