package com.lorromex;

/**
 * Native button numbers start at 1 and map to ordinal button - 1, so order matters.
 */
public enum MouseListener$Button {
   LBUTTON,
   MBUTTON,
   RBUTTON;
}
