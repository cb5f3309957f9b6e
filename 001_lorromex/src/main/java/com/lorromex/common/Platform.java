/*
 * Detects the operating system and CPU architecture from system properties once, when the class
 * initialises, and caches the results in static fields. Windows is any OS name containing "win",
 * Mac is one starting with "mac os x", and Linux is everything else. The version and architecture
 * helpers parse the stored strings on each call.
 */
package com.lorromex.common;

public class Platform
{
   private static String osName = System.getProperty( "os.name" ).toLowerCase();
   private static boolean mac;
   private static boolean windows;
   private static boolean linux;

   private static String arch = System.getProperty( "os.arch" ).toLowerCase();

   private static String osVersion = System.getProperty( "os.version" );

   static
   {
      windows = osName.indexOf( "win" ) >= 0;
      mac = osName.startsWith( "mac os x" );
      linux = !windows && !mac;
   }

   public static boolean isWindows()
   {
      return windows;
   }

   public static boolean isMac()
   {
      return mac;
   }

   public static boolean isMacOsXLeopardOrLater()
   {
      if ( !isMac() )
      {
         return false;
      }

      String osVersion = getOsVersion();

      // Example: "10.6.8" gives 10 and 6, so true; "10.4" is false; "11.0" is false because major
      // must equal 10; "10" has one part and is false.
      String[] parts = osVersion.split( "\\." );

      if ( parts.length < 2 )
      {
         return false;
      }

      int major;
      int minor;

      try
      {
         major = Integer.valueOf( parts[0] );
         minor = Integer.valueOf( parts[1] );
      }
      catch ( NumberFormatException ex )
      {
         ex.printStackTrace();
         return false;
      }

      return major == 10 && minor >= 5;
   }

   /**
    * True on a Mac when this program runs from inside an application bundle.
    */
   public static boolean isMacAppBundle()
   {
      // Uses the class path as the signal: a bundle launch puts jars under ".app/Contents/".
      return isMac() && System.getProperty( "java.class.path", "" ).contains( ".app/Contents/" );
   }

   public static boolean isLinux()
   {
      return linux;
   }

   public static boolean is64Bit()
   {
      // Matches any architecture string containing "64", such as "amd64" or "x86_64".
      return arch.contains( "64" );
   }

   public static boolean isPowerPc()
   {
      // Only the exact value "ppc" counts; "ppc64" does not.
      return arch.equals( "ppc" );
   }

   public static String getOsVersion()
   {
      return osVersion;
   }
}
