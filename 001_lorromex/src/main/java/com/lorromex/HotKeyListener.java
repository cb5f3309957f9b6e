package com.lorromex;

/**
 * Gets hot key strings, already filtered for repeats within 100 ms.
 */
public interface HotKeyListener {
   void onListenerFailed();

   void onHotKey(String hotKey);
}
