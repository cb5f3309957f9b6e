/*
 * Extracts the first entry of a zip stream into a file at the given path, then closes the zip
 * stream.
 */
package com.lorromex.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class StreamUtils {
	public static void unzip(InputStream is, String destination)
		throws IOException{
		ZipInputStream zis = new ZipInputStream(is);
		try {
			// The entry's name is not used; its bytes go to destination.
			zis.getNextEntry();
			extractEntry(zis, destination);
		}
		finally {
			zis.close();
		}
	}
	
	private static void extractEntry(ZipInputStream zis, String destination)
		throws IOException{
		Log.info("UnZipping " + destination);
		FileOutputStream fos = new FileOutputStream(destination);
		byte[] buffer = new byte[512];
		int n;
		try {
			// Copies in 512-byte chunks until the entry ends; the output file is closed even if a
			// read fails.
			while((n = zis.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
			}
		}
		finally {
			fos.close();
		}
	}
}
