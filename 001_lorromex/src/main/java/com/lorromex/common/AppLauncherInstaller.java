/*
 * Returns the path of the executable launcher inside a Mac application bundle in the app
 * directory, installing the bundle first if the launcher is missing. When the launcher file
 * already exists the path comes back at once. Otherwise the zip is downloaded, unzip and chmod run
 * one after the other as child processes in the app directory, the zip is deleted and the same
 * path is returned.
 */
package com.lorromex.common;

import java.io.File;
import java.io.IOException;

public class AppLauncherInstaller
{
   public static String extractLauncher(
      String zipPath, String iconName ) throws IOException
   {
      // The path is formed by appending iconName straight onto getDirPath(), so the same string
      // appears in all three places and must stay in step.
      if ( new File( AppDirHolder.getDir().getDirPath() + iconName
         + ".app/Contents/MacOS/launcher" ).exists() )
      {
         return AppDirHolder.getDir().getDirPath() + iconName
            + ".app/Contents/MacOS/launcher";
      }

      File zipFile = AppDirHolder.getDir().download( zipPath );

      {
         // The working directory is the app directory, so the bare zipFile.getName() resolves only
         // if download() saved the file there; -o overwrites earlier files without prompting.
         ProcessRunner runner = new ProcessRunner( "unzip -o " + zipFile.getName(),
            new File( AppDirHolder.getDir().getDirPath() ), false );
         try
         {
            // Blocking here ensures chmod runs only after extraction has finished.
            runner.waitForExit();
         }
         catch ( InterruptedException ex )
         {
            throw new RuntimeException( "Failed to unzip.", ex );
         }
      }

      {
         // Sets the execute bit on the extracted launcher so it can be started as a program.
         ProcessRunner runner = new ProcessRunner( "chmod +x " + iconName
            + ".app/Contents/MacOS/launcher", new File( AppDirHolder.getDir()
            .getDirPath() ), false );
         try
         {
            runner.waitForExit();
         }
         catch ( InterruptedException ex )
         {
            throw new RuntimeException( "Failed to chmod.", ex );
         }
      }

      // Cleanup zip.
      zipFile.delete();

      return AppDirHolder.getDir().getDirPath() + iconName
         + ".app/Contents/MacOS/launcher";
   }
}
