package com.lorromex;

import java.awt.Point;
import java.util.Iterator;

/**
 * Fans each native mouse event out to every registered listener, in registration order.
 */
class MouseDispatcher implements NativeMouseListener {
   public void onListenerFailed() {
      // Iterating a synchronized list without locking it can throw ConcurrentModificationException
      // if a listener is added or removed meanwhile.
      Iterator<NativeMouseListener> iterator = Native.mouseListeners.iterator();

      while(iterator.hasNext()) {
         NativeMouseListener listener = iterator.next();
         listener.onListenerFailed();
      }

   }

   public void onMouseDown(Point pos, Button button) {
      Iterator<NativeMouseListener> iterator = Native.mouseListeners.iterator();

      while(iterator.hasNext()) {
         NativeMouseListener listener = iterator.next();
         listener.onMouseDown(pos, button);
      }

   }

   public void onMouseUp(Point pos, Button button) {
      Iterator<NativeMouseListener> iterator = Native.mouseListeners.iterator();

      while(iterator.hasNext()) {
         NativeMouseListener listener = iterator.next();
         listener.onMouseUp(pos, button);
      }

   }

   public void onMouseMove(Point pos) {
      Iterator<NativeMouseListener> iterator = Native.mouseListeners.iterator();

      while(iterator.hasNext()) {
         NativeMouseListener listener = iterator.next();
         listener.onMouseMove(pos);
      }

   }

   /**
    * Each listener receives the same cursor instance.
    */
   public void onCursorChanged(MouseCursor mouseCursor) {
      Iterator<NativeMouseListener> iterator = Native.mouseListeners.iterator();

      while(iterator.hasNext()) {
         NativeMouseListener listener = iterator.next();
         listener.onCursorChanged(mouseCursor);
      }

   }
}
