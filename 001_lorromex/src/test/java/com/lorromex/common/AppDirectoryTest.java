package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class AppDirectoryTest {

	@Test
	void defaultDirectoryIsTheHiddenPartnerFolder() {
		AppDirectory dir = TestApp.dir();
		File expected = new File(System.getProperty("user.home"), ".som");
		assertTrue(expected.isDirectory());
		assertEquals(expected.getPath() + File.separator, dir.getDirPath());
	}

	@Test
	void findJarsKeepsTheHighestVersionAndSkipsWhatItCannotRead() throws Exception {
		File root = new File(System.getProperty("user.home"), "jars-" + System.nanoTime());
		root.mkdirs();
		for (String name : new String[] { "Editor-1.9.jar", "Editor-1.10.jar", "Editor-1.2.3.jar", "my-Editor-2.0.jar", "Skin-1.0.jar", "Hidden-3.0.jar", "Hidden.ignore", "Editor-1.10.txt" }) {
			new File(root, name).createNewFile();
		}
		AppDirectory dir = new AppDirectory(root.getPath());
		assertEquals("Editor-1.10.jar", dir.findJar("Editor"));
		List jars = dir.findJars("Editor", "Skin", "Hidden");
		assertEquals(2, jars.size());
		assertTrue(jars.contains("Skin-1.0.jar"));
		assertNull(dir.findJar("Hidden"));
		assertNull(dir.findJar("Nothing"));
	}
}
