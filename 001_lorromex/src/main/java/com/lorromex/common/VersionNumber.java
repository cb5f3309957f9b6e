/*
 * Parses "major.minor[.patch]" strings and orders them numerically, field by field.
 */
package com.lorromex.common;

class VersionNumber implements Comparable {
	String name;
	Integer major = 0;
	Integer minor = 0;
	Integer patch = 0;
	
	VersionNumber(String name, String version) {
		this.name = name;
		// At least two numeric parts are required, or parsing throws. patch stays 0 when absent,
		// so "1.2" equals "1.2.0".
		String[] parts = version.split("\\.");
		this.major = Integer.valueOf(parts[0]);
		this.minor = Integer.valueOf(parts[1]);
		if(parts.length > 2) {
			this.patch = Integer.valueOf(parts[2]);
		}
	}
	
	public int compareVersion(VersionNumber version) {
		// Compares numerically, so "1.10" sorts after "1.9"; name plays no part.
		int result = major.compareTo(version.major);
		if(result != 0) {
			return result;
		}
		result = minor.compareTo(version.minor);
		if(result != 0) {
			return result;
		}
		result = patch.compareTo(version.patch);
		return result;
	}
	
	public int compareTo(Object o) {
		return compareVersion((VersionNumber)o);
	}
}
