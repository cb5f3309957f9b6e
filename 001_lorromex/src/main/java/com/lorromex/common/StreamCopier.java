/*
 * StreamWriter that copies its input stream to the given output in 1024-byte chunks, then closes
 * the input in all cases but leaves the output open.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCopier implements StreamWriter
{
   InputStream input;

   StreamCopier( InputStream input )
   {
      this.input = input;
   }

   public void writeTo( OutputStream output ) throws IOException
   {
      int len;
      byte[] buff = new byte[1024];

      try
      {
         while ( ( len = input.read( buff ) ) > 0 )
         {
            output.write( buff, 0, len );
         }
      }
      finally
      {
         input.close();
      }
   }
}
