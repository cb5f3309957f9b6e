package com.lorromex.common;

enum ScreenShot$Params {
		/**
		 * Constants with no attached data. Renaming one changes its name() value.
		 */
		shot, time, area, resize, lastImgUpload, lastImgUploadUrl, wasReady;
	}
