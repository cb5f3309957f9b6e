package com.lorromex;

/**
 * Called once for each capture size reported.
 */
public interface WebCamSizeListener {
   void onSizeFound(int width, int height);
}
