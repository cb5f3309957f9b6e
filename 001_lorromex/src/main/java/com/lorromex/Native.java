package com.lorromex;

import com.lorromex.common.AppDirHolder;
import com.lorromex.common.Log;
import com.lorromex.common.Platform;
import com.lorromex.common.TaskExecutor;
import com.lorromex.common.ThreadUtils;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static bridge to the native library: loads it once in the static block, forwards native
 * callbacks to the dispatchers, and manages the listener and webcam threads.
 */
public class Native {
   private static boolean loaded;
   /**
    * Synchronized lists because native callbacks iterate them on another thread while callers add
    * or remove listeners.
    */
   static List<NativeKeyListener> keyListeners = Collections.synchronizedList(new ArrayList<NativeKeyListener>());
   static List<NativeMouseListener> mouseListeners = Collections.synchronizedList(new ArrayList<NativeMouseListener>());
   static List<HotKeyListener> hotKeyListeners = Collections.synchronizedList(new ArrayList<HotKeyListener>());
   private static Thread listenerThread;
   private static String lastHotKey;
   private static long lastHotKeyTime;
   private static NativeKeyListener keyListener = new KeyDispatcher();
   static NativeMouseListener mouseListener = new MouseDispatcher();
   static HotKeyListener hotKeyListener = new HotKeyDispatcher();
   private static MouseCursor cursor;
   private static TaskExecutor webCamExecutor;
   static WebCamFrameListener webCamFrameListener;
   private static int webCamIntervalMs;
   private static Thread webCamThread;
   private static WebCamSizeListener webCamSizeListener;

   public static boolean isLoadedOk() {
      return loaded;
   }

   public static native void grabMousePosition(int[] position);

   public static Point getMousePosition() {
      int[] pos = new int[2];
      grabMousePosition(pos);
      return new Point(pos[0], pos[1]);
   }

   /**
    * A listener added after a cursor arrived gets that cursor at once instead of waiting for the
    * next change.
    */
   public static void addMouseListener(NativeMouseListener listener) {
      mouseListeners.add(listener);
      if(cursor != null) {
         listener.onCursorChanged(cursor);
      }

   }

   public static void removeMouseListener(NativeMouseListener listener) {
      mouseListeners.remove(listener);
   }

   public static void addHotKeyListener(HotKeyListener listener) {
      Log.info("Adding hotkey listener: " + listener);
      hotKeyListeners.add(listener);
   }

   public static void removeHotKeyListener(HotKeyListener listener) {
      boolean removed = hotKeyListeners.remove(listener);
      Log.info("Removing hotkey listener: " + listener + " (found: " + removed + ")");
   }

   public static void addKeyListener(NativeKeyListener listener) {
      Log.info("Adding key listener: " + listener);
      keyListeners.add(listener);
   }

   public static void removeKeyListener(NativeKeyListener listener) {
      boolean removed = keyListeners.remove(listener);
      Log.info("Removing key listener: " + listener + " (found: " + removed + ")");
   }

   public static boolean isStarted() {
      return listenerThread != null;
   }

   /**
    * Only the first call starts a thread; later calls are ignored until stopListner clears it.
    */
   public static void start(String[] params) {
      if(listenerThread == null) {
         listenerThread = new Thread(new ListenerTask(params));
         listenerThread.start();

      }
   }

   static native boolean runListener(String[] params);

   private static native void killListener();

   private static native String[] getWebCams();

   private static native void findWebCamSizes(int webCamIndex);

   static native boolean startWebCam(int webCamIndex, int frameRate, int width, int height);

   private static native void stopWebCam();

   /**
    * Band offsets for WebCamFrame: the swapped order reads each pixel's bytes in reverse, e.g. BGR
    * data as RGB.
    */
   static int[] channelOrderSwapped = new int[]{2, 1, 0};
   static int[] channelOrder = new int[]{0, 1, 2};

   public static native void convertRGBBytesToYUVBytes(ByteBuffer rgb, ByteBuffer yuv, int width, int height);

   public static native long getMicNativeId(String micName);

   public static native int getMicVolumeLevel(long nativeId);

   public static native boolean setMicVolumeLevel(long nativeId, int level);

   public static native boolean getMicVolumeBoost(long nativeId);

   /**
    * The native loop is killed first so runListener can return before the thread is stopped.
    */
   public static void stopListner() {
      if(listenerThread != null) {
         Log.info("Calling kill for the native stuff.");
         killListener();

         try {
            ThreadUtils.stopThread(listenerThread, "Naive Run Thread", true);
         } catch (Exception e) {
            Log.error(e);
         }

         listenerThread = null;
      }
   }

   public static String[] getWebCamNames() {
      return getWebCams();
   }

   /**
    * On Windows sizes arrive later through foundWebCamSize; on Mac a fixed list is reported, with
    * 1280x720 only for names containing " hd ".
    */
   public static void findWebCamSizes(WebCamSizeListener listener, int webCamIndex) {
      if(Platform.isWindows()) {
         webCamSizeListener = listener;
         findWebCamSizes(webCamIndex);
      } else if(Platform.isMac()) {
         String name = "";

         try {
            name = getWebCamNames()[webCamIndex];
         } catch (Exception e) {
            Log.warn("Failed to get webcam name for index: " + webCamIndex);
         }

         listener.onSizeFound(320, 240);
         listener.onSizeFound(640, 480);
         // On a bad index name stays empty, so only the two base sizes are reported.
         if(name.toLowerCase().contains(" hd ")) {
            listener.onSizeFound(1280, 720);
         }
      }

   }

   /**
    * Counters are reset so drop statistics and frame timing start fresh for each session.
    */
   public static void startWebCamListener(WebCamFrameListener frameListener, int webCamIndex, int frameRate, int width, int height) {
      lastFrameMillis = 0L;
      droppedTooFast = 0L;
      droppedTooMany = 0L;
      lastStatsLogMillis = 0L;
      webCamFrameListener = frameListener;
      // Example: frameRate 30 gives 33 ms; frameRate 0 gives Infinity, cast to Integer.MAX_VALUE.
      webCamIntervalMs = (int)(1000.0F / frameRate);
      webCamExecutor = new TaskExecutor("WebCamTaskExecutor");
      webCamExecutor.setDaemon(false);
      webCamThread = new Thread(new WebCamTask(webCamIndex, frameRate, width, height));
      webCamThread.start();
   }

   public static void stopWebCamListener() {
      if(webCamFrameListener != null) {
         Log.info("Calling kill for the native web cam stuff.");
         stopWebCam();
         // Waits at most one second for the capture thread, then continues even if it is still
         // alive.
         if(webCamThread.isAlive()) {
            try {
               webCamThread.join(1000L);
            } catch (InterruptedException e) {
               Log.warn("Interrupted while waiting for old web cam thread.");
            }
         }

         if(webCamThread.isAlive()) {
            Log.warn("Failed to kill old web cam thread but continuing anyway!");
         } else {
            Log.info("Killed web cam thread.");
         }
      }

      webCamFrameListener = null;
      if(webCamExecutor != null) {
         webCamExecutor.shutdown();
         webCamExecutor = null;
      }

   }

   public static long findMicNativeId(String micName) {
      Log.info("Looking up native mic: " + micName);
      long nativeId = getMicNativeId(micName);
      Log.info("Got native id: " + nativeId);
      // Any negative id is normalized to -1 so callers test a single sentinel.
      if(nativeId < 0L) {
         nativeId = -1L;
      }

      return nativeId;
   }

   protected static void mouseButtonDown(int x, int y, int button) {
      if(mouseListener != null) {
         // A button value outside 1..3 throws ArrayIndexOutOfBoundsException in this callback.
         mouseListener.onMouseDown(new Point(x, y), NativeMouseListener.Button.values()[button - 1]);
      }

   }

   protected static void mouseButtonUp(int x, int y, int button) {
      if(mouseListener != null) {
         mouseListener.onMouseUp(new Point(x, y), NativeMouseListener.Button.values()[button - 1]);
      }

   }

   protected static void mouseMove(int x, int y) {
      if(mouseListener != null) {
         mouseListener.onMouseMove(new Point(x, y));
      }

   }

   protected static void mouseCursor(byte[] bytes, int byteType, int width, int height, int hotX, int hotY) {
      // byteType must be a valid ordinal of MouseCursor.ImgBytesType.
      cursor = new MouseCursor(bytes, MouseCursor.ImgBytesType.values()[byteType], width, height, hotX, hotY);
      if(mouseListener != null) {
         mouseListener.onCursorChanged(cursor);
      }

   }

   protected static void hotKeyPressed(String hotKey) {
      if(hotKey != null) {
         // The copy is stored as lastHotKey, so it does not keep the string passed in by the
         // caller.
         hotKey = new String(hotKey);
         long now = System.currentTimeMillis();
         // Ignore the same hot key repeated within 100 ms
         if(lastHotKey != null && hotKey.equals(lastHotKey)) {
            if(now - lastHotKeyTime < 100L) {
               Log.info("Ignoring HotKey since just got one " + (now - lastHotKeyTime) + "ms ago: " + hotKey);
               return;
            }
         }

         lastHotKey = hotKey;
         lastHotKeyTime = now;
         if(hotKeyListener != null) {
            hotKeyListener.onHotKey(hotKey);
         }
      }

   }

   private static void activeWindowUpdate(String windowName, int x, int y, int width, int height) {
   }

   private static void keyPress(int virtKey, boolean shift, boolean alt, boolean ctrl) {
      if(keyListener != null) {
         keyListener.onKeyPress(virtKey, shift, alt, ctrl);
      }

   }

   static {
      // Picks the bundled resource name per platform and architecture; the temp name carries a
      // version so different builds do not share a file.
      Log.info("Detecting os from: " + System.getProperty("os.name") + " and version: " + System.getProperty("os.version") + " and arch: " + System.getProperty("os.arch"));
      String lib = "SOMNative.dll";
      if(Platform.isMac()) {
         lib = "libSOMNative.jnilib";
      } else if(!Platform.isWindows() && Platform.is64Bit()) {
         lib = "libSOMNative-x64.so";
      } else if(!Platform.isWindows()) {
         lib = "libSOMNative.so";
      } else if(Platform.is64Bit()) {
         lib = "SOMNative-x64.dll";
      }

      String libTmpBaseName = "SOMNative-2.17.2.dll";
      if(Platform.isMac()) {
         libTmpBaseName = "libSOMNative-2.17.2.jnilib";
      } else if(!Platform.isWindows() && Platform.is64Bit()) {
         libTmpBaseName = "libSOMNative-x64-2.15.1.so";
      } else if(!Platform.isWindows()) {
         libTmpBaseName = "libSOMNative-2.15.1.so";
      } else if(Platform.is64Bit()) {
         libTmpBaseName = "SOMNative-x64-2.17.2.dll";
      }

      // On failure retry with numbered copies of the library file
      if(!loadLib(lib, libTmpBaseName)) {
         // A loaded or locked temp file can make the first copy fail, so up to five alternate
         // names (.0 to .4) are tried.
         for(int num = 0; num < 5; ++num) {
            Log.info("Failed loading the first time so trying again.");
            if(loadLib(lib, libTmpBaseName + "." + num)) {
               Log.info("Loaded successfully.");
               loaded = true;
               break;
            }
         }
      } else {
         loaded = true;
      }

      // Mac also needs the som_nl helper copied to the temp dir; failure is only logged.
      if(Platform.isMac()) {
         String listenerName = "som_nl";
         File listenerFile = new File(AppDirHolder.getDir().getDirPath() + listenerName);

         try {
            writeOut(listenerName, listenerFile);
         } catch (Exception e) {
            Log.info("Failed to write out mouse listener to: " + listenerFile.getPath());
            Log.error(e);
         }
      }

   }

   private static long lastFrameMillis = 0L;
   private static long droppedTooFast = 0L;
   private static long droppedTooMany = 0L;
   private static long lastStatsLogMillis = 0L;

   /**
    * Called from native code for each captured frame; drops frames to keep to the requested rate
    * and limit the backlog.
    */
   protected static void webCamPic(ByteBuffer buffer, int deviceIndex, int w, int h, int timeMs) {
      if(webCamFrameListener != null) {
         long now = System.currentTimeMillis();
         // Drop frames that arrive faster than the requested rate or while the executor is backed up
         int intervalTolMs = webCamIntervalMs / 3;
         long currInterval = now - lastFrameMillis;
         if(currInterval < webCamIntervalMs - intervalTolMs) {
            ++droppedTooFast;
         } else {
            // The time is updated even when the frame is then dropped for backlog, so spacing is
            // measured between accepted arrivals.
            lastFrameMillis = now;
            if(webCamExecutor.getPendingCount() > 2) {
               ++droppedTooMany;
            } else {
               // Copies the native buffer before handing it to the executor, because the buffer is
               // cleared and reused right after.
               byte[] bytes = new byte[buffer.capacity()];
               buffer.get(bytes);
               buffer.clear();
               webCamExecutor.submit(new WebCamFrame(bytes, w, h, timeMs, now));
               // Stats are only logged when a frame is submitted, at most every five seconds.
               if(now - lastStatsLogMillis > 5000L) {
                  Log.info("Skipped toomany: " + droppedTooMany + " toofast: " + droppedTooFast);
                  droppedTooFast = droppedTooMany = 0L;
                  lastStatsLogMillis = now;
               }

            }
         }
      }
   }

   protected static void foundWebCamSize(int w, int h) {
      // Only valid after the Windows path of findWebCamSizes has set the listener.
      webCamSizeListener.onSizeFound(w, h);
   }

   protected static String getTmpDir() {
      return AppDirHolder.getDir().getDirPath();
   }

   /**
    * Copies the resource to the temp dir and loads it; any Throwable, including
    * UnsatisfiedLinkError, yields false.
    */
   private static boolean loadLib(String lib, String libTmpBaseName) {
      try {
         File libFile = new File(AppDirHolder.getDir().getDirPath() + libTmpBaseName);
         writeOut(lib, libFile);
         Log.info("Loading mouse position lib: " + libFile.getPath());
         System.load(libFile.getPath());
         return true;
      } catch (Throwable t) {
         Log.info("Failed to load library for mouse position.");
         Log.error(t);
         return false;
      }
   }

   private static void writeOut(String lib, File libFile) throws IOException {
      InputStream in = Native.class.getResourceAsStream("/" + lib);
      try {
         // A file whose length equals available() is reused; available() is only an estimate, so
         // matching sizes are not proof of identical content.
         if(libFile.exists() && libFile.length() == in.available()) {
            Log.info("No need to write out: " + libFile.getPath());
         } else {
            Log.info("Copying to tmp dir: /" + lib + " -> " + libFile.getPath());
            FileOutputStream out = new FileOutputStream(libFile);
            try {
               byte[] buf = new byte[1000];

               int n;
               // Loop stops on -1 at end of stream.
               while((n = in.read(buf)) > 0) {
                  out.write(buf, 0, n);
               }
            } finally {
               out.close();
            }
         }
      } finally {
         in.close();
      }
   }
}
