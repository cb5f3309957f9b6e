package com.lorromex.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A Base64 session token; the user is the decoded text, or null when the token is not valid.
 */
public class SessionToken {
	private String user;

	public void decode(String token) {
		try {
			user = new String(Base64.getDecoder().decode(token.trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			Log.warn("Invalid session token: " + token);
			user = null;
		}
	}

	public String getUser() {
		return user;
	}
}
