package com.lorromex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lorromex.common.TestApp;

/**
 * The bridge over the native library stand-in, on the tests' display.
 */
class NativeTest {

    @BeforeAll
    static void load() {
        TestApp.dir();
        assertTrue(Native.isLoadedOk());
    }

    static void xdotool(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<String>(List.of("xdotool"));
        cmd.addAll(List.of(args));
        new ProcessBuilder(cmd).start().waitFor();
    }

    @Test
    void mouseListenersGetMovesButtonsAndTheCursor() throws Exception {
        List<String> events = new CopyOnWriteArrayList<String>();
        NativeMouseListener listener = new NativeMouseListener() {
            public void onListenerFailed() { events.add("failed"); }
            public void onMouseDown(Point p, NativeMouseListener.Button b) { events.add("down " + b); }
            public void onMouseUp(Point p, NativeMouseListener.Button b) { events.add("up " + b); }
            public void onMouseMove(Point p) { events.add("move " + p.x + "," + p.y); }
            public void onCursorChanged(MouseCursor c) { events.add("cursor"); }
        };
        Native.stopListner();
        Native.addMouseListener(listener);
        Native.start(new String[0]);
        Thread.sleep(500);
        xdotool("mousemove", "123", "45");
        xdotool("mousedown", "3", "sleep", "0.3", "mouseup", "3");
        for (int i = 0; i < 50 && !events.contains("up RBUTTON"); i++) Thread.sleep(100);
        assertEquals(new Point(123, 45), Native.getMousePosition());
        assertTrue(events.contains("move 123,45"), events.toString());
        assertTrue(events.indexOf("down RBUTTON") < events.indexOf("up RBUTTON"), events.toString());
        assertTrue(events.contains("cursor"), events.toString());
        List<String> late = new CopyOnWriteArrayList<String>();
        NativeMouseListener second = new NativeMouseListener() {
            public void onListenerFailed() { }
            public void onMouseDown(Point p, NativeMouseListener.Button b) { }
            public void onMouseUp(Point p, NativeMouseListener.Button b) { }
            public void onMouseMove(Point p) { }
            public void onCursorChanged(MouseCursor c) { late.add("cursor"); }
        };
        Native.addMouseListener(second);
        assertEquals(List.of("cursor"), late);
        Native.removeMouseListener(listener);
        Native.removeMouseListener(second);
        Native.stopListner();
    }

    @Test
    void keyListenersGetPressesWithTheirModifiersUntilRemoved() throws Exception {
        List<String> keys = new CopyOnWriteArrayList<String>();
        NativeKeyListener listener = (virtKey, shift, alt, ctrl) -> keys.add(virtKey + " " + shift + " " + alt + " " + ctrl);
        Native.stopListner();
        Native.addKeyListener(listener);
        Native.start(new String[0]);
        Thread.sleep(500);
        xdotool("keydown", "shift+a", "sleep", "0.3", "keyup", "shift+a");
        for (int i = 0; i < 50 && keys.isEmpty(); i++) Thread.sleep(100);
        assertEquals(List.of("65 true false false"), keys);
        Native.removeKeyListener(listener);
        xdotool("keydown", "a", "sleep", "0.3", "keyup", "a");
        Thread.sleep(300);
        assertEquals(List.of("65 true false false"), keys);
        Native.stopListner();
    }

    @Test
    void webCamFramesArriveAtTheAskedSize() throws Exception {
        assertArrayEquals(new String[] { "Stand-in Camera" }, Native.getWebCamNames());
        List<BufferedImage> frames = new CopyOnWriteArrayList<BufferedImage>();
        Native.startWebCamListener((image, timeMs) -> frames.add(image), 0, 20, 64, 48);
        for (int i = 0; i < 50 && frames.size() < 3; i++) Thread.sleep(100);
        Native.stopWebCamListener();
        int count = frames.size();
        assertTrue(count >= 3);
        assertEquals(64, frames.get(0).getWidth());
        assertEquals(48, frames.get(0).getHeight());
        Thread.sleep(300);
        assertEquals(count, frames.size(), "no frames after stop");
    }

    @Test
    void microphonesAndYuv() {
        long mic = Native.findMicNativeId("USB Microphone");
        assertEquals(1, mic);
        assertEquals(-1, Native.findMicNativeId("Nothing"));
        assertTrue(Native.setMicVolumeLevel(mic, 30));
        assertEquals(30, Native.getMicVolumeLevel(mic));
        assertFalse(Native.setMicVolumeLevel(7, 30));
        assertEquals(-1, Native.getMicVolumeLevel(7));
        assertFalse(Native.getMicVolumeBoost(mic));

        ByteBuffer rgb = ByteBuffer.allocateDirect(2 * 2 * 3);
        for (int i = 0; i < 4; i++) rgb.put((byte) 255).put((byte) 0).put((byte) 0);
        ByteBuffer yuv = ByteBuffer.allocateDirect(6);
        Native.convertRGBBytesToYUVBytes(rgb, yuv, 2, 2);
        assertEquals(82, yuv.get(0) & 0xff);
        assertEquals(90, yuv.get(4) & 0xff);
        assertEquals(240, yuv.get(5) & 0xff);
        ByteBuffer white = ByteBuffer.wrap(new byte[] { -1, -1, -1 });
        ByteBuffer out = ByteBuffer.wrap(new byte[3]);
        Native.convertRGBBytesToYUVBytes(white, out, 1, 1);
        assertArrayEquals(new byte[] { (byte) 235, (byte) 128, (byte) 128 }, out.array());
    }
}
