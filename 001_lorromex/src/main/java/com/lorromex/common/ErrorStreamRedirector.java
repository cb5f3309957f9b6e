/*
 * Runnable that passes the error stream of a ProcessRunner's process to that runner's redirect
 * method, logs any IOException, then logs the time since the given start.
 */
package com.lorromex.common;

import java.io.IOException;

class ErrorStreamRedirector implements Runnable {
	final ProcessRunner process;
	/**
	 * Milliseconds, read from the same clock as System.currentTimeMillis so the subtraction gives
	 * elapsed time.
	 */
	final long startTime;
		
	ErrorStreamRedirector(ProcessRunner process, long startTime) {
		this.process = process;
		this.startTime = startTime;
	}
	
	@Override
	public void run() {
		try {
			process.redirect(process.process.getErrorStream());
		} 
		catch (IOException e) {
			Log.error(e);
		}
		// Logs the elapsed time, e.g. start 1000 and now 1750 gives 750ms.
		Log.info("Redirect thread exiting. (duration: " + (System.currentTimeMillis() - startTime) + "ms)");
	}
}
