package com.lorromex;

import java.util.Iterator;

/**
 * Forwards each native key press to every registered key listener.
 */
class KeyDispatcher implements NativeKeyListener {
   public void onKeyPress(int virtKey, boolean shift, boolean alt, boolean ctrl) {
      Iterator<NativeKeyListener> iterator = Native.keyListeners.iterator();

      while(iterator.hasNext()) {
         NativeKeyListener listener = iterator.next();
         listener.onKeyPress(virtKey, shift, alt, ctrl);
      }

   }
}
