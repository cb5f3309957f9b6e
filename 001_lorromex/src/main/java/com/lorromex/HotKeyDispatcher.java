package com.lorromex;

import com.lorromex.common.Log;

import java.util.Iterator;

/**
 * Forwards hot key events and listener failures to all registered hot key listeners.
 */
class HotKeyDispatcher implements HotKeyListener {
   public void onListenerFailed() {
      Iterator iterator = Native.hotKeyListeners.iterator();

      while(iterator.hasNext()) {
         HotKeyListener listener = (HotKeyListener)iterator.next();
         listener.onListenerFailed();
      }

   }

   /**
    * An exception from one listener stops delivery to the rest.
    */
   public void onHotKey(String hotKey) {
      Iterator iterator = Native.hotKeyListeners.iterator();

      while(iterator.hasNext()) {
         HotKeyListener listener = (HotKeyListener)iterator.next();
         Log.info("Calling hotkey listener: " + listener);
         listener.onHotKey(hotKey);
      }

   }
}
