package com.lorromex.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A named lock held by one process at a time: a file lock on "<name>.lock" in the temp directory.
 */
public class InstanceLock {
	/**
	 * Names locked by this process. They are not probed again, since closing a probe's file would
	 * release this process's lock on some systems.
	 */
	private static Set<String> held = new CopyOnWriteArraySet<String>();

	private String name;
	private FileChannel channel;
	private FileLock lock;

	public InstanceLock(String name) {
		this.name = name;
	}

	/**
	 * Takes the lock and keeps it until the process ends; false when another holder has it.
	 */
	public boolean acquire() {
		if (held.contains(name)) return false;
		try {
			channel = new RandomAccessFile(lockFile(name), "rw").getChannel();
			lock = channel.tryLock();
		}
		catch (OverlappingFileLockException e) {
			lock = null;
		}
		catch (IOException e) {
			Log.error("Failed to lock: " + name, e);
			lock = null;
		}
		if (lock != null) held.add(name);
		return lock != null;
	}

	/**
	 * True while some process holds the named lock.
	 */
	public static boolean isRunning(String name) {
		if (held.contains(name)) return true;
		File file = lockFile(name);
		if (!file.exists()) return false;
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				FileLock probe = raf.getChannel().tryLock();
				if (probe == null) return true;
				probe.release();
				return false;
			}
			finally {
				raf.close();
			}
		}
		catch (IOException e) {
			Log.error("Failed to check lock: " + name, e);
			return false;
		}
	}

	private static File lockFile(String name) {
		return new File(TempDirectory.getDirectory() + name + ".lock");
	}
}
