package com.lorromex.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * Utility class to compute MD5 hash on Strings
 * 
 */
public class Md5Hash {

	/**
	 * Returns a Hex encoded String representation of the input
	 * 
	 * @param s
	 * @return Hex encoded String
	 */
	public static String md5Hex(String s) {
		String hex = null;
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The platform default charset is used, so non-ASCII input may hash differently across
			// platforms.
			byte[] bytes = s.getBytes();
			digest.update(bytes, 0, bytes.length);
			BigInteger messageDigest = new BigInteger(1, digest.digest());
			// Padded to 32 digits because BigInteger drops leading zeros. The method returns null
			// if MD5 is unavailable.
			hex = String.format("%1$032X", messageDigest);
			hex = hex.toLowerCase();
		} catch (NoSuchAlgorithmException e) {
		}
		return hex;
	}
}
