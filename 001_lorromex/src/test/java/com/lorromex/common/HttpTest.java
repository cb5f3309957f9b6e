package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Downloads against a local web server that serves what a test puts in its map.
 */
class HttpTest {
	static HttpServer server;
	static Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	static Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Counts requests per path, so a test can tell whether a download reached the server.
			hits.merge(path, 1, Integer::sum);
			byte[] body = files.get(path);
			// A length of -1 sends no body, which is the reply for a path not in the map.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			if (body != null) out.write(body);
			out.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	void fetchAndOpen() throws Exception {
		files.put("/text", "hello\nworld".getBytes("UTF-8"));
		assertEquals("hello\nworld", Downloader.fetch(url("/text")));
		InputStream in = Downloader.open(url("/text"));
		// 11 is the byte count of "hello\nworld", so the whole body is available at once.
		assertEquals(11, in.available());
		in.close();
		// A 404 reply surfaces as a RuntimeException.
		assertThrows(RuntimeException.class, () -> Downloader.fetch(url("/missing")));
	}

	@Test
	void downloadGoesThroughATmpFileAndReusesAnExistingFile() throws Exception {
		AppDirectory dir = TestApp.dir();
		files.put("/jars/Reused-1.0.jar", new byte[] { 1, 2, 3 });
		// Deleting any earlier copy makes the first download really fetch.
		dir.resolveFile("Reused-1.0.jar", "").delete();
		File file = dir.download(url("/jars/Reused-1.0.jar"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
		assertFalse(dir.resolveFile("Reused-1.0.jar", ".tmp").exists());
		assertEquals(file, dir.download(url("/jars/Reused-1.0.jar")));
		// One hit shows that the second download reused the existing file.
		assertEquals(1, hits.get("/jars/Reused-1.0.jar"));
	}

	@Test
	void nativeLibLoaderUnzipsAndLoadsTheLibrary() throws Exception {
		TestApp.dir();
		File lib = new File(HttpTest.class.getResource(Platform.is64Bit() ? "/libSOMNative-x64.so" : "/libSOMNative.so").toURI());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry(lib.getName()));
		out.write(Files.readAllBytes(lib.toPath()));
		out.close();
		String bits = Platform.is64Bit() ? "x64" : "x32";
		// This is the name the loader builds for this platform from the OS, BITS and VERSION
		// placeholders below.
		files.put("/native/SOMTest-linux-" + bits + "-2.0.zip", zip.toByteArray());

		assertTrue(NativeLibLoader.loadNativeLibrary(url("/native/SOMTest-OS-BITS-VERSION.zip"), "2.0"));
		assertTrue(new File(AppDirHolder.getDir().getDirPath() + "SOMTest-linux-" + bits + "-2.0.so").exists());
		// A 404 on the zip gives false instead of throwing.
		assertFalse(NativeLibLoader.loadNativeLibrary(url("/native/Missing-OS-VERSION.zip"), "1.0"));
	}
}
