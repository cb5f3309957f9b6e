package com.lorromex.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Represents the app directory, a.k.a your /PARTNER_ID/ folder.
 */
public class AppDirectory {

	/**
	 * All the instances of AppDirectory that have been created so far.
	 */
	static private Set<AppDirectory> instances = new CopyOnWriteArraySet<AppDirectory>();
	
	/**
	 * Maps the first dot-separated segment of a registered name to its app directory.
	 */
	static private Map<String, AppDirectory> dirsByName = new ConcurrentHashMap<String, AppDirectory>();
	
	/**
	 * Returns the part of the string before the first '.', or the whole string if there is none.
	 */
	static private String firstSegment(String str) {
		// With no dot, the whole name is the key, so "foo" and "foo.bar" register under the same
		// entry.
		int i = str.indexOf('.');
		if (i == -1) return str;
		return str.substring(0, i);
	}
	
	/**
	 * The default app directory, created if it does not exist yet.
	 */
	static public AppDirectory getDefault() {
		String dirPath = "";
		String sep = File.separator;
		String partnerId = PartnerConfig.getPartnerId();
		if (Platform.isWindows()) {
			String tmp = System.getProperty("java.io.tmpdir");
			// Appending the separator only when missing avoids a doubled separator if the property
			// already ends with one.
			if (!tmp.endsWith(sep)) tmp += sep;
			dirPath = tmp + partnerId;
		}
		else {
			String userHome = System.getProperty("user.home");
			if (!userHome.endsWith(sep)) userHome += sep;
			if (Platform.isMac()) {
				// On macOS the partner folder sits under ~/Library, which is created first so the
				// later mkdir of the partner folder has a parent.
				dirPath = userHome + "Library" + sep;
				File dir = new File(dirPath);
				if (!dir.exists()) {
					if (!dir.mkdir()) {
						Log.info("Failed to create dir: " + dir);
						throw new RuntimeException("Failed to create dir: " + dir);
					}
				}
			}
			else {
				// Elsewhere the partner folder is a hidden dot-folder in the home directory, e.g.
				// "~/.som".
				dirPath = userHome + "."; 
			}
			dirPath += partnerId;
		}

		File dir = new File(dirPath);
		// The temp-dir location is kept only if it already exists; otherwise newer Windows falls
		// back to AppData\Local, and the "som" partner gets a spelled-out folder name.
		if (Platform.isWindows() && !OsChecks.isOsVersionFive() && !dir.exists()) {
			String userHome = System.getProperty("user.home");
			if (!userHome.endsWith(sep)) userHome += sep;
			dirPath = userHome + "AppData\\Local" + sep;
			dirPath += (partnerId.equals("som") ? "Screencast-O-Matic" : partnerId);
			dir = new File(dirPath);
		}
		// Windows XP has no AppData\Local, so its equivalent under Local Settings is used instead.
		if (Platform.isWindows() && OsChecks.isOsVersionFive() && !dir.exists()) {
			String userHome = System.getProperty("user.home");
			if (!userHome.endsWith(sep)) userHome += sep;
			dirPath = userHome + "Local Settings\\Application Data" + sep;
			dirPath += (partnerId.equals("som") ? "Screencast-O-Matic" : partnerId);
			dir = new File(dirPath);
		}
		
		if (!dir.exists()) {
			// Only mkdir is used, not mkdirs, so a missing parent makes creation fail and throws.
			if (!dir.mkdir()) {
				Log.info("Failed to create dir: " + dir);
				throw new RuntimeException("Failed to create dir: " + dir);
			}
		}
		return new AppDirectory(dirPath);
	}
	
	/**
	 * Register a class name string (package prefix for example) against a specific app directory. 
	 */
	static public void register(String classNameStr, AppDirectory appDir) {
		// A later registration with the same first segment replaces the earlier directory.
		dirsByName.put(firstSegment(classNameStr), appDir);
	}
	
	private String path;
	
	public AppDirectory(String path) {
		this.path = path;
		instances.add(this);
	}
	
	/** Build a full file path based on name and suffix. */
	public File resolveFile(String name, String suffix) {
		// The name and suffix are joined with no separator, so the suffix must carry its own dot,
		// e.g. ".jar".
		return new File(getDirPath() + name + suffix);
	}
	
	/**
	 * List file names in this directory with the given prefix and suffix,
	 * leaving out names that start with an ignored prefix.
	 */
	public List<String> listPrefixed(String prefix, String suffix, boolean removeSuffix) {
		SortedSet<String> names = new TreeSet<String>();
		// list() returns null when the path is not a readable directory, and the loop then throws.
		String[] fileNames = getDir().list();
		SortedSet<String> ignoredPrefixes = new TreeSet<String>();
		for (String fileName : fileNames) {
			if (fileName.startsWith(".")) continue;
			// A file ending in "ignore" hides every listed name that starts with its stem, e.g.
			// "foo.ignore" hides "foo.*" names, unless ignore files themselves are being listed.
			if (fileName.endsWith("ignore") && !suffix.equals("ignore")) {
				int secondDot = fileName.indexOf('.', prefix.length());
				if (secondDot == -1) continue;
				ignoredPrefixes.add(fileName.substring(0, secondDot));
				continue;
			}
			if (!(fileName.startsWith(prefix) && fileName.endsWith(suffix))) continue;
			// Cut the name at the first "." after the prefix.
			int secondDot = fileName.indexOf('.', prefix.length());
			if (secondDot == -1) continue;
			
			String className = fileName.substring(0, secondDot);
			// With removeSuffix, only the suffix is cut, so "a.b.jar" gives "a.b" instead of "a".
			if (removeSuffix) className = fileName.substring(0, fileName.indexOf(suffix));
			
			// Every listed name is registered against this directory as a side effect, including
			// names later dropped as ignored.
			register(className, this);
			names.add(className);
		}
		List<String> ret = new ArrayList<String>();
		for (String name : names) {
			boolean ok = true;
			for (String prefixToIgnore : ignoredPrefixes) {
				// This is a plain prefix match, so ignoring "foo" also drops "foobar".
				if (name.startsWith(prefixToIgnore)) ok = false;
			}
			if (ok) ret.add(name);
		}
		return ret;
	}

	public String getDirPath() {
		String ret = path;
		if (!ret.endsWith(File.separator)) ret += File.separator;
		return ret;
	}
	
	public File getDir() {
		return new File(path);
	}
	
	/**
	 * Tries to find a specific jar where the exact filename is not known.
	 * Assumes jars are named in the format name-version.jar.
	 */
	public String findJar(String nameExpr) {
		List<String> jars = findJars(new String[] { nameExpr });
		if (jars.isEmpty()) return null;
		return jars.get(0);
	}
	
	public List<String> findJars(String...nameExprs) {
		// Names arrive with ".jar" already stripped, e.g. "lib-1.2".
		List<String> names = listPrefixed("", ".jar", true);
		
		Map<String, VersionNumber> nameVersions = new HashMap<String, VersionNumber>();
		for (String jar : names) {
			boolean anyMatch = false;
			for (String expr : nameExprs) {
				if (jar.contains(expr)) anyMatch = true;
			}
			if (!anyMatch) continue;
			
			String[] parts = jar.split("-");
			// Only names with exactly one hyphen are accepted; "my-lib-1.2" is skipped.
			if (parts.length != 2) {
				Log.info("Ignoring jar with name we don't understand: " + jar);
				continue;
			}
			String name = parts[0];
			String version = parts[1];
			version = version.replace("\\.jar", "");
		
			VersionNumber jarVersion = new VersionNumber(jar, version);
			if (!nameVersions.containsKey(name)) {
				nameVersions.put(name, jarVersion);
			}
			else {
				VersionNumber currentMax = nameVersions.get(name);
				// Of several versions of the same name, only the highest by compareVersion is
				// kept.
				if (jarVersion.compareVersion(currentMax) > 0) {
					nameVersions.put(name, jarVersion);
				}
			}
		}
		List<String> results = new ArrayList<String>();
		// HashMap values come back in no fixed order, so findJar's first result is arbitrary when
		// more than one name matches.
		for (VersionNumber jarVersion : nameVersions.values()) {
			results.add(jarVersion.name + ".jar");
		}
		return results;
	}
	
	/**
	 * Downloads a file to this directory, returns the newly resolved file.
	 * If the file exists, it's not downloaded again, just returned.
	 */
	public File download(String url) throws IOException {
		// First resolve the file name.
		URL fileUrl = new URL(url);
		// The local name is the last path segment of the URL, so a URL ending in "/" gives an
		// empty name and resolves to the directory itself.
		String fileName = fileUrl.getFile().substring(fileUrl.getFile().lastIndexOf("/") + 1);
		File resolved = resolveFile(fileName, "");

		if (resolved.exists()) {
			Log.info("Found existing so not downloading: " + resolved);
			return resolved;
		}
		Log.info("Downloading file: " + url);
		
		// Data goes to a ".tmp" file and is renamed only once complete, so an interrupted download
		// never leaves a partial file under the final name.
		File tmp = resolveFile(fileName, ".tmp");
		if (tmp.exists()) {
			if (!tmp.delete()) {
				throw new RuntimeException("Old tmp file in the way and we can't delete: " + tmp);
			}
		}
		
		boolean resume = false;
		FileOutputStream output = new FileOutputStream(tmp, resume);
		try {
			InputStream input = Downloader.open(url);
			try {
				int maxBufferSize = 1024 * 8;
				byte[] buf = new byte[maxBufferSize];
				int bytesRead = 0;
				while((bytesRead = input.read(buf)) != -1) {
					output.write(buf, 0, bytesRead);
				}
			}
			finally {
				input.close();
			}
		}
		finally {
			output.close();
		}
		if (tmp.renameTo(resolved)) {
			return resolved;
		}
		else {
			throw new RuntimeException("Failed to rename: " + tmp + " to: " + resolved);
		}
	}

	public String toString() {
		return getDirPath();
	}
	
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof AppDirectory)) return false;
		AppDirectory appDir = (AppDirectory)other;
		// Equality and hash use the raw path, so "a" and "a/" are different even though getDirPath
		// makes them equal.
		if (!path.equals(appDir.path)) return false;
		return true;
	}
	
	public int hashCode() {
		return path.hashCode();
	}
}
