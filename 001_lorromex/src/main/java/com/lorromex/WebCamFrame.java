package com.lorromex;

import com.lorromex.common.Platform;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Turns one copied frame into a BufferedImage on the executor thread and passes it to the frame
 * listener.
 */
class WebCamFrame implements Runnable {
   final byte[] data;
   final int width;
   final int height;
   final int offsetMs;
   final long capturedAt;

   WebCamFrame(byte[] data, int width, int height, int offsetMs, long capturedAt) {
      this.data = data;
      this.width = width;
      this.height = height;
      this.offsetMs = offsetMs;
      this.capturedAt = capturedAt;
   }

   public void run() {
      DataBufferByte buff = new DataBufferByte(this.data, this.data.length);
      // Three 8-bit bands, opaque, no alpha.
      ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
      int[] cBits = new int[]{8, 8, 8};
      int[] bandOffsets = Platform.isWindows()?Native.channelOrderSwapped:Native.channelOrder;
      ComponentColorModel cm = new ComponentColorModel(cs, cBits, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
      // Tightly packed 3-byte pixels: the stride is width*3, so data must hold at least
      // width*height*3 bytes.
      WritableRaster r = Raster.createInterleavedRaster(buff, this.width, this.height, this.width * 3, 3, bandOffsets, null);
      BufferedImage img = new BufferedImage(cm, r, false, null);
      // Adds the queueing delay to the native timestamp, e.g. 500 ms plus a 40 ms wait gives 540.
      Native.webCamFrameListener.onFrame(img, (int)(this.offsetMs + (System.currentTimeMillis() - this.capturedAt)));
   }
}
