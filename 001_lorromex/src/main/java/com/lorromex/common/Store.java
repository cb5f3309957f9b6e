package com.lorromex.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A named set of values kept in one file, "<name>.store", in the app directory. The file holds a
 * Snapshot: the values and the time they were saved.
 */
public class Store {
	static final String EXTENSION = ".store";

	private String name;
	private Snapshot snapshot;

	private Store(String name, Snapshot snapshot) {
		this.name = name;
		this.snapshot = snapshot;
	}

	/**
	 * Opens a store, loading what was saved under this name, if anything.
	 */
	public static Store open(String name) {
		Snapshot saved = read(name);
		if (saved == null) saved = new Snapshot(new HashMap(), 0L);
		return new Store(name, saved);
	}

	public Object get(Object key) {
		return snapshot.values.get(key);
	}

	public Object get(Object key, Object defaultValue) {
		Object value = snapshot.values.get(key);
		return value == null ? defaultValue : value;
	}

	public void put(Object key, Object value) {
		if (value == null) snapshot.values.remove(key);
		else snapshot.values.put(key, value);
	}

	/**
	 * Writes the values to the store's file, stamped with the time of saving.
	 * @param sync when true the file is forced to disk before returning
	 */
	public void save(boolean sync) {
		snapshot.timestamp = System.currentTimeMillis();
		File file = file(name);
		File tmp = new File(file.getPath() + ".tmp");
		try {
			FileOutputStream fileOut = new FileOutputStream(tmp);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(new HashMap(snapshot.values));
				out.writeLong(snapshot.timestamp);
				out.flush();
				if (sync) fileOut.getFD().sync();
			}
			finally {
				fileOut.close();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("Failed to rename: " + tmp + " to: " + file);
			}
		}
		catch (IOException e) {
			throw new RuntimeException("Failed to save store: " + name, e);
		}
	}

	public void commit() {
		save(true);
	}

	/**
	 * Deletes the named store, returning true when a file was removed.
	 */
	public static boolean remove(String name) {
		return file(name).delete();
	}

	/**
	 * The time the named store was last saved, 0 when it was never saved.
	 */
	public static long getLong(String name) {
		Snapshot saved = read(name);
		return saved == null ? 0L : saved.timestamp;
	}

	private static File file(String name) {
		return AppDirHolder.getDir().resolveFile(name, EXTENSION);
	}

	private static Snapshot read(String name) {
		File file = file(name);
		if (!file.exists()) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				Map values = (Map)in.readObject();
				return new Snapshot(values, in.readLong());
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			Log.error("Failed to read store: " + file, e);
			return null;
		}
	}
}
