/*
 * Callback that writes its content to an output stream supplied by the caller, so the caller
 * chooses where the data goes.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter
{
   public void writeTo(
      OutputStream out ) throws IOException;
}
