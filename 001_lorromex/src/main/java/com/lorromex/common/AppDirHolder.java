/*
 * Keeps one app directory in a static field shared by the whole process, so getDir throws until
 * setDir has run once.
 */
package com.lorromex.common;

public class AppDirHolder {

	private static AppDirectory dir;
	
	
	public static AppDirectory getDir() {
		if (dir == null) throw new IllegalStateException("No App Tmp Dir Set Yet!");
		return dir;
	}
	
	public static void setDir(AppDirectory d)
	{
		// A later call whose path differs from the stored one throws instead of replacing it.
		if (dir != null && !dir.getDirPath().equals(d.getDirPath())) {
			throw new IllegalStateException("App Dir Already Set!");
		}
		// Keep the first instance set for the same path.
		if (dir != null ) {
			return; 
		}
	
		dir = d;
		Log.info(dir.getDirPath());
		Log.info("App Tmp Dir Set: " + dir.getDirPath());
	}
}
