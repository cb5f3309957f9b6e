package com.lorromex.common;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application log: messages go to the console and, once init has run, to a file in the temp
 * directory named after the application.
 */
public class Log {
	private static Logger logger = Logger.getLogger("com.lorromex");

	/**
	 * Starts writing to "<name>.log" in the temp directory and logs uncaught exceptions.
	 */
	public static void init(String name) {
		try {
			FileHandler handler = new FileHandler(TempDirectory.getDirectory() + name + ".log", true);
			handler.setFormatter(new LogFormatter());
			handler.setLevel(Level.ALL);
			logger.addHandler(handler);
			logger.setLevel(Level.ALL);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler());
	}

	public static void debug(Object message) {
		logger.log(Level.FINE, String.valueOf(message));
	}

	public static void info(Object message) {
		logger.log(Level.INFO, String.valueOf(message));
	}

	public static void warn(Object message) {
		logger.log(Level.WARNING, String.valueOf(message));
	}

	public static void error(Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(t), t);
	}

	public static void error(Object message, Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(message), t);
	}
}
