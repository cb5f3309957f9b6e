package com.lorromex.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStreamWrapper which keeps a count of consumed bytes
 * 
 */
public class CountingInputStream extends InputStream {
	
	/**
	 * Counts only bytes returned by read or skipped. mark, reset and available are not delegated,
	 * so they use InputStream defaults.
	 */
	long count = 0;
	InputStream source;

	/**
	 * Constructor
	 * 
	 * @param source
	 *            InputStream to keep track of the input stream
	 */
	public CountingInputStream(InputStream source) {
		this.source = source;
	}

	/**
	 * Keeps track of the number of bytes read
	 * 
	 * @return the next byte of data, or -1 if end of stream has been
	 *         reached
	 */
	public int read() throws IOException {
		int value = source.read();
		// End of stream (-1) is not counted.
		if (value != -1) {
			count++;
		}
		return value;
	}

	/**
	 * Same behavior as the source's read(byte[] buf) method with the exception
	 * that it keeps track of the count of read bytes
	 * 
	 * @param buf
	 *            byte array to put the data in
	 * @return the total number of bytes read into the buffer or -1 if the end
	 *         of the stream has been reached.
	 */
	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	/**
	 * 
	 * @param buf
	 *            byte array to put the data in
	 * @param off
	 *            the start offset in buf at which the data is written
	 * @param len
	 *            the maximum number of bytes to be read into buf
	 */
	public int read(byte[] buf, int off, int len) throws IOException {
		int traversed = source.read(buf, off, len);

		// The count ignores both -1 and a 0-byte read.
		if (traversed > 0) {
			count += traversed;
		}

		return traversed;
	}

	/**
	 * Skip n bytes in the source and counts the skipped bytes
	 * 
	 * @param n
	 * @return the actual number of bytes that have been skipped
	 */
	public long skip(long n) throws IOException {
		long skipped = source.skip(n);

		// Only bytes the source reports as skipped are counted, which may be fewer than n.
		if (skipped > 0) {
			count += skipped;
		}

		return skipped;
	}

	/**
	 * Returns the number of bytes read so far by this object
	 * 
	 * @return count of read bytes
	 */
	public long getCount() {
		return count;
	}

	public void close() throws IOException {
		source.close();
	}
}
