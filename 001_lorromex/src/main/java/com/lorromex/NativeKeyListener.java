package com.lorromex;

/**
 * virtKey is the key code passed straight from the native side.
 */
public interface NativeKeyListener {
   void onKeyPress(int virtKey, boolean shift, boolean alt, boolean ctrl);
}
