/*
 * Reads and writes a session string in a store opened under the name "propage"; values are trimmed
 * on both read and write.
 */
package com.lorromex.common;

public class SessionPrefs {
	Store prefs;

	public SessionPrefs() {
		prefs = Store.open("propage");
	}

	public String getSession(){
		return ((String)prefs.get("session", "")).trim();
	}
	public void setSession(String a_session){
		prefs.put("session", a_session.trim());
		prefs.save(true);
	}

	public String getSessionNumber(){
		// Returns the text after the first hyphen, e.g. "abc-42" gives "42"; a session without a
		// hyphen throws.
		return getSession().split("-")[1];
	}
}
