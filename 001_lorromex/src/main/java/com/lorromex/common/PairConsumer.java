package com.lorromex.common;

/**
 * Callback receiving two strings together in one call.
 */
public interface PairConsumer {
	/**
	 * Accepts the specified String elements to be processed
	 * @param first String element that needs to processed
	 * @param second String element that needs to processed
	 */
	void accept(String first, String second);
}
