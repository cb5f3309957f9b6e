package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class CommandServerTest {

	static int get(int port, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream in = conn.getInputStream();
			byte[] body = in.readAllBytes();
			in.close();
			assertEquals((byte) 0xFF, body[0]);
			assertEquals((byte) 0xD8, body[1]);
		}
		return code;
	}

	@Test
	void servesCommandsOnTheFirstFreePortUntilDone() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<String>();
		RequestHandler handler = params -> {
			seen.add(params);
			if (params.equals("error")) return CommandServer.CommandHandler.Result.error;
			if (params.equals("done")) return CommandServer.CommandHandler.Result.ok_and_done;
			return CommandServer.CommandHandler.Result.ok;
		};
		ServerSocket busy = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		ServerSocket free = new ServerSocket(0);
		int freePort = free.getLocalPort();
		free.close();
		CommandServer server = new CommandServer(new int[] { busy.getLocalPort(), freePort }, handler);
		assertEquals(freePort, server.getPort());

		assertEquals(200, get(freePort, "/unique-42/open%20me"));
		assertEquals(404, get(freePort, "/error"));
		assertEquals(404, get(freePort, "/favicon.ico"));
		assertEquals(List.of("open me", "error"), seen);

		assertEquals(200, get(freePort, "/done"));
		for (int i = 0; i < 50 && !server.serverSocket.isClosed(); i++) Thread.sleep(100);
		assertTrue(server.serverSocket.isClosed());
		busy.close();
	}

	@Test
	void failsWhenNoPortCanBeBound() throws Exception {
		ServerSocket busy = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		RuntimeException e = assertThrows(RuntimeException.class,
			() -> new CommandServer(new int[] { busy.getLocalPort() }, params -> CommandServer.CommandHandler.Result.ok));
		assertNotNull(e.getCause());
		busy.close();
	}
}
