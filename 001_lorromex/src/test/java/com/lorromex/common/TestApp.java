package com.lorromex.common;

import java.io.File;

/**
 * Sets the app directory up once per test run, in the home that the build gives the tests.
 */
public class TestApp {
	/**
	 * Synchronized so the partner id and directory are set once. A null partner id means they are
	 * not set yet.
	 */
	public static synchronized AppDirectory dir() {
		new File(System.getProperty("user.home")).mkdirs();
		if (PartnerConfig.getPartnerId() == null) {
			PartnerConfig.setPartnerId("som");
			AppDirHolder.setDir(AppDirectory.getDefault());
		}
		return AppDirHolder.getDir();
	}
}
