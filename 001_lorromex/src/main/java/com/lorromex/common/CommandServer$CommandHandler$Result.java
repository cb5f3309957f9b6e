package com.lorromex.common;

public enum CommandServer$CommandHandler$Result {

		/**
		 * ok_and_done differs from ok in its name only.
		 */
		ok,
		ok_and_done,
		error,
	};
