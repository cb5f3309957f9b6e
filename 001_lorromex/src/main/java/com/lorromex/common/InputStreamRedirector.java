/*
 * Runnable that hands a ProcessRunner process's standard output to the runner's redirect method
 * and logs any IOException.
 */
package com.lorromex.common;

import java.io.IOException;

class InputStreamRedirector implements Runnable {
	final ProcessRunner process;
		
	InputStreamRedirector(ProcessRunner process) {
		this.process = process;
	}
	
	@Override
	public void run() {
		try {
			process.redirect(process.process.getInputStream());
		} 
		catch (IOException e) {
			Log.error(e);
		}
	}
}
