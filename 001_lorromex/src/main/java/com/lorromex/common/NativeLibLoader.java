/*
 * Loads a platform-specific native library from a templated URL, downloading and unzipping it into
 * the app directory on first use. loadNativeLibrary fills in the URL placeholders and takes the
 * local file name from the last path segment. copyIfMissing fetches the file only when it is
 * absent, and System.load then loads it. Download and load failures are logged and reported as
 * false.
 */
package com.lorromex.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class NativeLibLoader
{
   public static boolean loadNativeLibrary(
      String libUrl, String version )
   {
      String platform = platformName();

      // Example: ".../OS-BITS-VERSION.zip" with version "2" on 64-bit Windows becomes
      // ".../win-x64-2.zip" and then the file name "win-x64-2.dll". replaceAll and replace change
      // every occurrence, including any "OS", "BITS", "VERSION" or "zip" elsewhere in the text.
      String url = libUrl.replaceAll( "OS", platform ).replaceAll( "BITS",
         Platform.is64Bit() ? "x64" : "x32" ).replaceAll( "VERSION", version );

      String[] pieces = url.split( "/" );
      String libName = pieces[pieces.length - 1].replace( "zip",
         libraryExtension() );

      // Because the name includes platform, bits and version, a new version downloads a separate
      // file and leaves older ones in place.
      File extracted = new File( AppDirHolder.getDir().getDirPath() + libName );

      try
      {
         copyIfMissing( url, extracted );
      }
      catch ( Exception ex )
      {
         Log.error( "Failed to download native lib from url: " + url, ex );
         return false;
      }

      if ( !loadLibrary( extracted ) )
      {
         return false;
      }

      return true;
   }

   /**
    * Mac is checked first; PowerPC Macs get "macppc", and anything neither Mac nor Windows is
    * treated as "linux".
    */
   private static String platformName()
   {
      if ( Platform.isMac() )
      {
         return Platform.isPowerPc() ? "macppc" : "mac";
      }
      else if ( Platform.isWindows() )
      {
         return "win";
      }

      return "linux";
   }

   private static String libraryExtension()
   {
      if ( Platform.isMac() )
      {
         return "jnilib";
      }
      else if ( Platform.isWindows() )
      {
         return "dll";
      }

      return "so";
   }

   private static boolean loadLibrary( File lib )
   {
      try
      {
         Log.debug( "Loading lib: " + lib.getPath() );
         // System.load needs an absolute path to the file; any Throwable, including
         // UnsatisfiedLinkError, is caught and turned into false.
         System.load( lib.getPath() );

         return true;
      }
      catch ( Throwable t )
      {
         Log.error( "Failed to load library for mouse position.", t );
         return false;
      }
   }

   /**
    * Any existing file counts as present, and its content is not checked.
    */
   private static void copyIfMissing( String libSrcUrl, File libDest )
      throws IOException
   {
      if ( !libDest.exists() )
      {
         InputStream in = Downloader.open( libSrcUrl );
         try
         {
            Log.debug( "Copying to tmp dir url: " + libSrcUrl + " -> "
               + libDest.getPath() );
            // Write to a temp file first, then rename it into place.
            String destTmpPath = libDest.getPath() + ".tmp";
            // Unzipping to a separate ".tmp" name means an interrupted download never sits under
            // the final name, where the exists check would accept it.
            StreamUtils.unzip( in, destTmpPath );

            File tmp = new File( destTmpPath );

            if ( !tmp.renameTo( libDest ) )
            {
               throw new RuntimeException( "Failed to rename: " + destTmpPath
                  + " to: " + libDest );
            }
         }
         finally
         {
            // The download stream is closed on every path, including a failed rename.
            in.close();
         }
      }
      else
      {
         Log.debug( "No need to write out: " + libDest.getPath() );
      }
   }
}
