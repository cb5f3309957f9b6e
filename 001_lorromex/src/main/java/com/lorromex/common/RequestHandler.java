/*
 * Callback that takes a decoded request path and returns the CommandServer result that decides the
 * reply.
 */
package com.lorromex.common;

public interface RequestHandler
{
   public CommandServer.CommandHandler.Result handle(
      String params );
}
