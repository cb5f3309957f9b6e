/*
 * Serves a minimal HTTP-style command endpoint on the CommandServer's socket, one connection at a
 * time. Each request's first read is searched for "GET /". The path after it is URL-decoded,
 * stripped of "unique-<digits>/" segments and passed to server.listener. The handler's Result
 * chooses either a 404 or a 200 whose body is server.replyImage sent as JPEG, and ok_and_done also
 * queues a StopServerTask on the AWT event thread. An exception from accept, such as the one
 * raised when the server socket is closed, ends the thread.
 */
package com.lorromex.common;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

class CommandServerLoop implements Runnable
{
   final CommandServer server;

   CommandServerLoop( CommandServer commandServer )
   {
      server = commandServer;
   }

   public void run()
   {
      boolean ran = false;
      // The first pass always runs; after that the loop continues only while server.running is
      // false, so with running true exactly one connection is served before the final log line.
      while ( !ran || !server.running )
      {
         ran = true;
         Socket s = null;
         try
         {
            // accept blocks until a client connects; a SocketException from a closed socket ends
            // the thread quietly.
            s = server.serverSocket.accept();
         }
         catch ( SocketException e )
         {
            Log.debug( "Shutting down server." );
            return;
         }
         catch ( IOException e )
         {
            Log.error( e );
            return;
         }

         Log.debug( "Got connection on command server with port: " + server.port );

         try
         {
            // A 1000 ms read timeout keeps a silent client from stalling the loop; the resulting
            // timeout exception is not logged.
            s.setSoTimeout( 1000 );
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();

            byte[] readBuff = new byte[4048];
            // Only one read of up to 4048 bytes is examined; the continue statements below still
            // pass through finally, so the socket is closed.
            int len = in.read( readBuff );
            if ( len <= 0 )
            {
               Log.debug( "Ignoring empty request." );
               continue;
            }

            String request = new String( readBuff, 0, len );
            int index = request.indexOf( "GET /" );
            if ( index == -1 )
            {
               Log.debug( "Failed to find GET request in: " + request );
               continue;
            }

            // Example: "GET /unique-42/open%20x HTTP/1.1" gives "unique-42/open%20x", which
            // decodes to "unique-42/open x" and is then stripped to "open x". With no space after
            // the path, indexOf gives -1 and substring throws, which is handled by the catch
            // below.
            String params = request.substring( index + 5, request.indexOf(
               " ", ( index + 5 ) ) );
            params = URLDecoder.decode( params, "UTF-8" );

            CommandServer.CommandHandler.Result r = CommandServer.CommandHandler.Result.error;
            params = params.replaceAll( "unique-\\d+/", "" );
            // Favicon requests never reach the listener and stay error, so they get a 404.
            if ( !params.contains( "favicon.ico" ) )
            {
               r = server.listener.handle( params );
            }

            if ( r == CommandServer.CommandHandler.Result.error )
            {
               out.write( ( "HTTP/1.1 404 Not Found\r\n"
                  + "Cache-Control: no-cache\r\n" + "Connection: close\r\n\r\n" ).getBytes() );
            }
            else
            {
               // Every non-error result gets the same image body, and Content-Length is its exact
               // byte count.
               out.write( ( "HTTP/1.1 200 OK\r\n" + "Connection: close\r\n"
                  + "Content-Type: image/jpeg\r\n" + "Content-Length: "
                  + server.replyImage.length + "\r\n" + "\r\n" ).getBytes() );
               out.write( server.replyImage, 0, server.replyImage.length );
               if ( r == CommandServer.CommandHandler.Result.ok_and_done )
               {
                  Log.debug( "Got ok_and_done from request handler so stopping this server." );
                  // Stopping runs later on the event thread, after this reply has been written.
                  EventQueue.invokeLater( new StopServerTask( this ) );
               }
            }
         }
         catch ( Exception e )
         {
            // Read timeouts are expected from idle clients, so only other failures are logged.
            if ( !( e instanceof SocketTimeoutException ) )
            {
               Log.error( e );
            }
         }
         finally
         {
            try
            {
               s.close();
            }
            catch ( IOException e1 )
            {
               Log.error( e1 );
            }
         }
      }

      Log.debug( "Ran once and told to only do one so closing server. (port: "
         + server.port + ")" );
   }
}
