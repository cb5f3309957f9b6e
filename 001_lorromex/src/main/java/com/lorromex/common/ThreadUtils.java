package com.lorromex.common;

public class ThreadUtils {

	/**
	 * Waits up to two seconds for the thread to end, interrupting it first when asked.
	 */
	public static void stopThread(Thread thread, String name, boolean interrupt) {
		if (thread == null) return;
		if (interrupt) thread.interrupt();
		try {
			thread.join(2000);
		}
		catch (InterruptedException e) {
			Log.warn("Interrupted while waiting for: " + name);
		}
		if (thread.isAlive()) {
			Log.warn("Thread did not stop: " + name);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static Thread startThread(String name, Runnable task) {
		Thread thread = new Thread(task, name);
		thread.start();
		return thread;
	}
}
