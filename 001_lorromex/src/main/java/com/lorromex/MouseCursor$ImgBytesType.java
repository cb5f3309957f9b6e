package com.lorromex;

/**
 * The native side passes the ordinal of one of these, so their order must stay fixed.
 */
public enum MouseCursor$ImgBytesType {
   ARGB_BYTES,
   BW_WITH_XOR_BYTES,
   RGB_555,
   WIN_MASK_32COLOR,
   WIN_MASK_16COLOR
}
