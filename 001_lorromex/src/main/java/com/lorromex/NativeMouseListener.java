package com.lorromex;

import java.awt.Point;

/**
 * Mouse callbacks come on the native listener thread, not the AWT thread.
 */
public interface NativeMouseListener {
   /**
    * Native button numbers start at 1 and map to ordinal button - 1, so order matters.
    */
   enum Button {
      LBUTTON,
      MBUTTON,
      RBUTTON;
   }

   void onListenerFailed();

   void onMouseDown(Point position, Button button);

   void onMouseUp(Point position, Button button);

   void onMouseMove(Point position);

   void onCursorChanged(MouseCursor cursor);
}
