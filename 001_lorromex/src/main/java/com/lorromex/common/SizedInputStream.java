/*
 * Passes every read and close straight to the wrapped stream, while available() keeps returning
 * the constructor's length after bytes are consumed; a length of 100 still reads 100 after 40
 * bytes have been read.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an input stream and reports a fixed size from available().
 */
class SizedInputStream extends InputStream {
	final InputStream stream;
	final int length;
	
	SizedInputStream(InputStream stream, int length) {
		this.stream = stream;
		this.length = length;
	}
		
	public int read() throws IOException {
		return stream.read();
	}
	
	public int read(byte[] b) throws IOException {
		return stream.read(b);
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		return stream.read(b, off, len);
	}

	public int available() {
		return length;
	}
	
	public void close() throws IOException {
		stream.close();
	}
}
