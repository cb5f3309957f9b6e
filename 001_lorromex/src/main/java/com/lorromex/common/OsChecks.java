/*
 * Answers operating system version questions using the Platform helpers it extends: Windows with a
 * version starting "5", and Mac OS where the major version is exactly 10 and the minor version is
 * at least 6.
 */
package com.lorromex.common;

public class OsChecks extends Platform {
	public static boolean isOsVersionFive() {
    	return isWindows() && 
    		getOsVersion().startsWith("5");
    }

    public static boolean isMacOsTenSixOrNewer() {
    	if(!isMac()) {
    		return false;
    	}

    	// For example, "10.6.8" gives true and "10.5" gives false. A version with one part or
    	// non-numeric parts gives false.
    	String[] versionParts = getOsVersion().split("\\.");
    	if(versionParts.length < 2) {
    		return false;
    	}

    	try {
    		int majorVersion = Integer.valueOf(versionParts[0]);
    		int minorVersion = Integer.valueOf(versionParts[1]);

    		return majorVersion == 10 && minorVersion >= 6;
    	} catch(NumberFormatException e) {
    		e.printStackTrace();
    	}

    	return false;
    }
}
