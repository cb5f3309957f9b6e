/*
 * Logs any exception that escapes a thread, together with the thread's name, through Log.error.
 */
package com.lorromex.common;

class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler
{
   @Override
   public void uncaughtException(
      Thread thread, Throwable e )
   {
      Log.error( "Uncaught exception in thread: " + thread.getName(), e );
   }
}
