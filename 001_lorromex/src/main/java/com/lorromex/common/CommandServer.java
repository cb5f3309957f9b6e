package com.lorromex.common;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Local command server bound to 127.0.0.1 on the first port
 * of the given list that can be opened. Requests are served
 * on a separate thread.
 */
public class CommandServer {
  ServerSocket serverSocket;
  int port;
  byte[] replyImage;
  boolean running;
  private Thread serverThread;
  RequestHandler listener;

  public interface CommandHandler {
    public enum Result {

		/**
		 * ok_and_done differs from ok in its name only.
		 */
		ok,
		ok_and_done,
		error,
	};
  }
  
  /**
   * Use a port chosen by the system
   */
  public CommandServer(RequestHandler requestHandler) {
    // Port 0 lets the system pick any free port; getPort reports the actual one.
    this(new int[]{0}, requestHandler);
  }
  
  public CommandServer(int[] ports, RequestHandler requestHandler) {
    listener = requestHandler;
    //Try each of the given ports in turn
    IOException lastException = null;
    // Stops at the first port that binds; a failed attempt leaves serverSocket null so the next is
    // tried.
    for (int port : ports) {
      try {
        serverSocket = new ServerSocket(port, 0,
            InetAddress.getByName("127.0.0.1"));
        break;
      } catch (IOException e) {
        lastException = e;
        Log.info("Trying next port since we failed to start server on: " + port);
      }
    }
    // Every port failed; the last bind error becomes the cause, or null if the list was empty.
    if (serverSocket == null) {
      throw new RuntimeException("Failed to start server.",
          lastException);
    }

    // Read back from the socket because the requested port may be 0.
    this.port = serverSocket.getLocalPort();
    Log.info("Starting local command server on port: " + port);
    
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      //1x1 JPEG sent back as the reply to requests
      ImageIO.setUseCache(false);
      ImageWriter writer = ImageIO.getImageWritersBySuffix("jpeg").next();
      writer.setOutput(ImageIO.createImageOutputStream(output));
      BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      writer.write(img);
      writer.dispose();
      replyImage = output.toByteArray();
    } catch (Exception e) {
      Log.error("Failed to create response img.", e);
      throw new RuntimeException("Failed to create image to reply with.", e);
    }

    // Started only after replyImage is ready, so the loop never sees it null.
    serverThread = new Thread(new CommandServerLoop(this));
    serverThread.start();
  }

  public int getPort() {
    return port;
  }

  public void stop() {
    try {
      serverSocket.close();
    } catch (IOException e) {
      Log.error(e);
    }
    // Closing the socket first makes the blocked server thread exit, so the join can finish.
    ThreadUtils.stopThread(serverThread, "CommandServer Thread", false);
  }
}
