package com.lorromex;

import com.lorromex.common.Log;

import java.util.Iterator;

/**
 * Forwards hot key events and listener failures to all registered hot key listeners.
 */
class HotKeyDispatcher implements HotKeyListener {
   public void onListenerFailed() {
      Iterator<HotKeyListener> iterator = Native.hotKeyListeners.iterator();

      while(iterator.hasNext()) {
         HotKeyListener listener = iterator.next();
         listener.onListenerFailed();
      }

   }

   /**
    * An exception from one listener stops delivery to the rest.
    */
   public void onHotKey(String hotKey) {
      Iterator<HotKeyListener> iterator = Native.hotKeyListeners.iterator();

      while(iterator.hasNext()) {
         HotKeyListener listener = iterator.next();
         Log.info("Calling hotkey listener: " + listener);
         listener.onHotKey(hotKey);
      }

   }
}
