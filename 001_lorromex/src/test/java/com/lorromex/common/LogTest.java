package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LogTest {

	@Test
	void writesFormattedLinesAndUncaughtExceptionsToItsFile() throws Exception {
		// nanoTime gives every run its own log file.
		String name = "log-test-" + System.nanoTime();
		Log.init(name);
		Log.info("hello from the test");
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom in a thread");
		}, "failing-thread");
		thread.start();
		// Joining makes sure the uncaught-exception line is written before the file is read.
		thread.join();
		String text = new String(Files.readAllBytes(new File(TempDirectory.getDirectory() + name + ".log").toPath()));
		// (?s) lets .* cross lines, and \R matches any line break.
		assertTrue(text.matches("(?s).* INFO: hello from the test\\R.*"), text);
		assertTrue(text.contains("SEVERE: Uncaught exception in thread: failing-thread"), text);
		assertTrue(text.contains("java.lang.IllegalStateException: boom in a thread"), text);
	}
}
