package com.lorromex;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Arrays;

/**
 * Cursor image with its byte format, size and hotspot; compared by value so an identical cursor
 * counts as equal.
 */
public class MouseCursor {
   /**
    * The native side passes the ordinal of one of these, so their order must stay fixed.
    */
   public enum ImgBytesType {
      ARGB_BYTES,
      BW_WITH_XOR_BYTES,
      RGB_555,
      WIN_MASK_32COLOR,
      WIN_MASK_16COLOR
   }

   private byte[] pixels;
   private ImgBytesType type;
   private Dimension size;
   private Point hotspot;

   public MouseCursor(byte[] bytes, ImgBytesType type, int width, int height, int hotX, int hotY) {
      this.type = type;
      // Copies the bytes so later reuse of the native array cannot change this cursor.
      this.pixels = new byte[bytes.length];
      System.arraycopy(bytes, 0, this.pixels, 0, bytes.length);
      this.size = new Dimension(width, height);
      this.hotspot = new Point(hotX, hotY);
   }

   @Override
   public String toString() {
      return "MouseCursor: len=" + this.pixels.length + " t=" + this.type + " w=" + this.size.width + " h=" + this.size.height + " hotX=" + this.hotspot.x + " hotY=" + this.hotspot.y;
   }

   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o != null && this.getClass() == o.getClass()) {
         MouseCursor that = (MouseCursor)o;
         // Hotspot is checked first because it is cheaper than comparing the pixel arrays.
         if(!this.hotspot.equals(that.hotspot)) {
            return false;
         } else if(!Arrays.equals(this.pixels, that.pixels)) {
            return false;
         } else if(this.type != that.type) {
            return false;
         } else {
            return this.size.equals(that.size);
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Uses the same fields as equals, so equal cursors have equal hash codes.
      int result = Arrays.hashCode(this.pixels);
      result = 31 * result + this.type.hashCode();
      result = 31 * result + this.size.hashCode();
      result = 31 * result + this.hotspot.hashCode();
      return result;
   }
}
