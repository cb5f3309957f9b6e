package com.lorromex.common;

enum SOMTray$Params {
		/**
		 * Constants with no attached data. Renaming one changes its name() value.
		 */
		args, session, lmo, sessionSetTime, clickStartType, runAtStartUp, hotkeyMap, numLastScreenShots, commandServerPort;
	}
