package com.lorromex;

import java.awt.Point;

/**
 * Mouse callbacks come on the native listener thread, not the AWT thread.
 */
public interface NativeMouseListener {
   void onListenerFailed();

   void onMouseDown(Point position, MouseListener$Button button);

   void onMouseUp(Point position, MouseListener$Button button);

   void onMouseMove(Point position);

   void onCursorChanged(MouseCursor cursor);
}
