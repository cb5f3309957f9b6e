/*
 * Runs an external command with a copy of the current environment in a given working directory,
 * starting the process as soon as the object is constructed. The command string is split on
 * whitespace, and the -!SPACE!- marker from escapeArgument is turned back into spaces so that one
 * argument can hold spaces. Starting also launches an ErrorStreamRedirector thread, and readOutput
 * launches an InputStreamRedirector. redirect reads a stream line by line and logs a line only
 * when logOutput is set and no ignore pattern matches. waitForExit and stop act directly on the
 * started Process.
 */
package com.lorromex.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ProcessRunner
{
   private String command;
   private File workingDir;
   private boolean logOutput;
   private String[] environment;


   Process process;

   private List<String> ignorePatterns = new ArrayList<String>();

   /**
    * Example: "my file" becomes "my-!SPACE!-file" and start restores "my file"; on Windows it is
    * first wrapped in double quotes, which stay in the argument.
    */
   public static String escapeArgument( String s )
   {
      if ( Platform.isWindows() )
      {
         s = "\"" + s + "\"";
      }

      return s.replaceAll( "\\s", "-!SPACE!-" );
   }

   public ProcessRunner( String command, File workingDir, boolean logOutput ) throws IOException
   {
      this.command = command;

      this.workingDir = workingDir;

      this.logOutput = logOutput;

      // Every variable is copied because exec with an explicit environment array uses only that
      // array.
      environment = new String[System.getenv().size()];
      int count = 0;
      for ( Map.Entry<String, String> entry : System.getenv().entrySet() )
      {
         environment[count++] = entry.getKey() + "="
            + entry.getValue();
      }

      start();
   }

   private void start() throws IOException
   {
      long start = System.currentTimeMillis();
      Log.debug( "Running command: " + command );

      // StringTokenizer splits on spaces, tabs, newlines, carriage returns and form feeds, so runs
      // of whitespace never produce empty arguments.
      StringTokenizer tokenizer = new StringTokenizer( command );
      String[] cmdArray = new String[tokenizer.countTokens()];
      int index = 0;
      while ( tokenizer.hasMoreTokens() )
      {
         cmdArray[index] = tokenizer.nextToken().replace( "-!SPACE!-", " " );
         index++;
      }

      Log.debug( "Command parts: " + Arrays.toString( cmdArray ) + " (len: " + cmdArray.length + ")");
      process = Runtime.getRuntime().exec( cmdArray, environment, workingDir );
      new Thread( new ErrorStreamRedirector( this, start ) ).start();
   }

   public void readOutput()
   {
      new Thread( new InputStreamRedirector( this ) ).start();
   }

   public void stop()
   {
      process.destroy();
   }

   public void waitForExit() throws InterruptedException
   {
      process.waitFor();
   }

   /**
    * Every line is read to the end even when it is not logged, which drains the pipe so the child
    * does not block on a full buffer.
    */
   void redirect( InputStream inputStream ) throws IOException
   {
      BufferedReader reader = new BufferedReader( new InputStreamReader(
         inputStream ) );

      try
      {
         String line;
         while ( ( line = reader.readLine() ) != null )
         {
            if ( logOutput && !isIgnored( line ) )
            {
               Log.debug( line );
            }
         }
      }
      finally
      {
         inputStream.close();
      }
   }

   /**
    * A line is ignored when it contains any pattern as a substring.
    */
   private boolean isIgnored( String line )
   {
      for ( Iterator<String> itor = ignorePatterns.iterator(); itor.hasNext(); )
      {
         String ignore = itor.next();

         if ( line.contains( ignore ) )
         {
            return true;
         }
      }

      return false;
   }

}
