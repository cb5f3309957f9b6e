package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ScreenShotTest {

	@Test
	void captureListAndDelete() {
		TestApp.dir();
		// Clearing first makes the count below exactly 1.
		ScreenShot.deleteAllShots();
		long before = System.currentTimeMillis();
		ScreenShot shot = new ScreenShot();
		shot.capture();
		shot.commit();

		Map<String, Date> shots = ScreenShot.listShots();
		assertEquals(1, shots.size());
		assertTrue(shots.get(shot.getId()).getTime() >= before);
		// The image is kept in the store file "ss-<id>-s".
		File image = AppDirHolder.getDir().resolveFile("ss-" + shot.getId() + "-s", Store.EXTENSION);
		assertTrue(image.length() > 0);
		assertNotNull(Store.open("ss-" + shot.getId() + "-s").get(ScreenShot.Params.shot));

		assertTrue(ScreenShot.deleteShot(shot.getId()));
		assertFalse(image.exists());
		assertTrue(ScreenShot.listShots().isEmpty());

		// Shots committed without a capture still count for deleteAllShots.
		new ScreenShot("1").commit();
		new ScreenShot("2").commit();
		ScreenShot.deleteAllShots();
		assertTrue(ScreenShot.listShots().isEmpty());
	}
}
