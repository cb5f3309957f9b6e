/*
 * Opens a URL in the user's browser by trying several strategies in turn and reports whether one
 * was started. On OS version five it uses rundll32, and on a Mac with useSafari it runs open -a. A
 * failure in either of these is only logged and falls through. Next it calls
 * java.awt.Desktop.browse through reflection. Only if that throws does it fall back per platform:
 * com.apple.eio.FileManager on a Mac, rundll32 on Windows, and elsewhere the first entry of
 * browsers that `which` can find.
 */
package com.lorromex.common;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;

public class BrowserLauncher {

   /**
    * Candidate browsers, in priority order, for the fallback on systems that are neither Mac nor
    * Windows.
    */
   static final String[] browsers = { "google-chrome", "firefox", "opera",
      "konqueror", "epiphany", "seamonkey", "galeon", "kazehakase", "mozilla" };
   private static boolean useSafari;

   public static boolean openUrl( String url )
   {
      Log.debug( "openUrl: " + url );

      if ( OsChecks.isOsVersionFive() )
      {
         try
         {
            Log.debug( "Using rundll32 to launch since we're on XP." );
            String cmd = "rundll32 url.dll, FileProtocolHandler " + url;
            Runtime.getRuntime().exec( cmd );
            return true;
         }
         catch ( Exception t )
         {
            Log.error( t );
         } 
      }

      if ( Platform.isMac() && useSafari )
      {
         try
         {
            Log.debug( "Using open with safari app." );
            String[] cmd = { "open", "-a", "safari.app", url };
            Runtime.getRuntime().exec( cmd );
            return true;
         }
         catch ( Exception t )
         {
            Log.error( t );
         } 
      }

      try
      {
         // With reflection, a missing Desktop class, an unsupported browse action or a malformed
         // URL from URI.create all surface as exceptions caught below rather than as link errors.
         Class desktop = Class.forName( "java.awt.Desktop" );
         Method getDesktop = desktop.getDeclaredMethod( "getDesktop" );
         Method browse = desktop.getDeclaredMethod( "browse", URI.class );
         Object desktopObj = getDesktop.invoke( null );
         URI uri = URI.create( url );
         browse.invoke( desktopObj, uri );
      }
      catch ( Exception e )
      {
         try
         {
            if ( Platform.isMac() == true )
            {
               Class fileMgr = Class.forName( "com.apple.eio.FileManager" );
               Method openURL = fileMgr.getDeclaredMethod( "openURL",
                  new Class[] { String.class } );
               openURL.invoke( null, new Object[] { url } );
            }
            else if ( Platform.isWindows() == true )
            {
               String cmd = "rundll32 url.dll, FileProtocolHandler " + url;
               Runtime.getRuntime().exec( cmd );
            }
            else
            {
               boolean found = false;
               // Determine the browsers
               for ( String browser : BrowserLauncher.browsers )
               {
                  // Once a browser is found the loop keeps going but does nothing more, so at most
                  // one browser is started; `which` exits with 0 when the program is on the PATH.
                  if ( !found )
                  {
                     found = Runtime.getRuntime().exec(
                        new String[] { "which", browser } ).waitFor() == 0;
                     if ( found )
                     {
                        Runtime.getRuntime().exec( new String[] { browser, url } );
                     }
                  }
               }

               if ( !found )
               {
                  // The message lists every candidate tried; it is caught just below, logged, and
                  // the method returns false.
                  throw new Exception( Arrays.toString( BrowserLauncher.browsers ) );
               }
            }
         }
         catch ( Exception t )
         {
            Log.error( t );
            return false;
         }
      }

      // True means a launch was handed off, not that a page was shown; the exec calls do not wait
      // for the browser.
      return true;
   }
}
