/*
 * Holds a process-wide temp directory path that always ends with the file separator.
 */
package com.lorromex.common;

import java.io.File;

public class TempDirectory {
	private static String directory;

	public static void setDirectory(String directory) {
		TempDirectory.directory = directory;

		// For example, "/tmp" becomes "/tmp/". A null argument throws here.
		if(!TempDirectory.directory.endsWith(File.separator)) {
			TempDirectory.directory += File.separator;
		}
	}

	public static String getDirectory() {
		// When nothing has been set, the path defaults to the java.io.tmpdir system property on
		// first use.
		if(directory == null) {
			setDirectory(System.getProperty("java.io.tmpdir"));
		}
		return directory;
	}
}
