package com.lorromex;

import java.awt.image.BufferedImage;

/**
 * Gets each accepted webcam frame on the executor thread.
 */
public interface WebCamFrameListener {
   void onFrame(BufferedImage image, int timeMs);
}
