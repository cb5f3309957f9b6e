// Example: the native bridge as a recorder uses it. Prints the mouse position, lists the cameras
// and takes a few frames, converts one frame to YUV, and reads and sets a microphone level.
// Run: java -cp 001_lorromex/target/lorromex-1.0.jar:stubs/target/native examples/BridgeExample.java

import com.lorromex.Native;
import com.lorromex.common.AppDirHolder;
import com.lorromex.common.AppDirectory;
import com.lorromex.common.PartnerConfig;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class BridgeExample {
    public static void main(String[] args) throws Exception {
        PartnerConfig.setPartnerId("som");
        AppDirHolder.setDir(AppDirectory.getDefault());
        System.out.println("Library loaded: " + Native.isLoadedOk());
        System.out.println("Mouse position: " + Native.getMousePosition());

        String[] cameras = Native.getWebCamNames();
        System.out.println("Cameras: " + Arrays.toString(cameras));
        // The main thread waits until the listener has delivered three frames. If no camera sends
        // frames, this waits indefinitely.
        CountDownLatch frames = new CountDownLatch(3);
        // A one-element array lets the lambda hand out the last image, since a captured local must
        // be effectively final.
        BufferedImage[] last = new BufferedImage[1];
        Native.startWebCamListener((image, timeMs) -> {
            System.out.println("Frame " + image.getWidth() + "x" + image.getHeight() + " at " + timeMs + " ms");
            last[0] = image;
            frames.countDown();
        }, 0, 10, 320, 240);
        frames.await();
        Native.stopWebCamListener();

        int w = last[0].getWidth(), h = last[0].getHeight();
        // Packed RGB at 3 bytes per pixel: 320x240 gives 230,400 bytes.
        ByteBuffer rgb = ByteBuffer.allocateDirect(w * h * 3);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = last[0].getRGB(x, y);
                // getRGB returns ARGB. The shifts and byte casts keep red, green and blue and drop
                // alpha.
                rgb.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p);
            }
        }
        // A Y plane of w*h bytes followed by U and V of w*h/4 each: 320x240 gives 76,800 + 19,200
        // + 19,200 = 115,200.
        ByteBuffer yuv = ByteBuffer.allocateDirect(w * h * 3 / 2);
        Native.convertRGBBytesToYUVBytes(rgb, yuv, w, h);
        // U starts at w*h and V at w*h*5/4. The & 0xff reads each byte as 0 to 255.
        System.out.println("YUV of the first pixel: Y=" + (yuv.get(0) & 0xff) + " U=" + (yuv.get(w * h) & 0xff) + " V=" + (yuv.get(w * h * 5 / 4) & 0xff));

        long mic = Native.findMicNativeId("Built-in Microphone");
        System.out.println("Microphone " + mic + " level: " + Native.getMicVolumeLevel(mic) + ", boost: " + Native.getMicVolumeBoost(mic));
        Native.setMicVolumeLevel(mic, 75);
        System.out.println("Microphone level set to: " + Native.getMicVolumeLevel(mic));
    }
}
