package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessAndLockTest {

	@Test
	void runsAnEscapedCommandInItsWorkingDirectory() throws Exception {
		// Each run gets a fresh working directory under the test home.
		File work = new File(System.getProperty("user.home"), "work-" + System.nanoTime());
		work.mkdirs();
		String arg = ProcessRunner.escapeArgument("a b");
		// The space becomes a marker so the argument stays one token; the runner turns it back
		// into a space, as the "a b" directory shows.
		assertEquals("a-!SPACE!-b", arg);
		ProcessRunner runner = new ProcessRunner("mkdir " + arg, work, true);
		// Output is read before waiting for exit, so the child cannot stall on a full output pipe.
		runner.readOutput();
		runner.waitForExit();
		assertTrue(new File(work, "a b").isDirectory());
	}

	@Test
	void instanceLockHasOneHolder() throws Exception {
		String name = "lock-" + System.nanoTime();
		assertFalse(InstanceLock.isRunning(name));
		assertTrue(new InstanceLock(name).acquire());
		// A second holder is refused even in the same process.
		assertFalse(new InstanceLock(name).acquire());
		assertTrue(InstanceLock.isRunning(name));
	}

	@Test
	void aLockHeldByAnotherProcessIsSeen() throws Exception {
		String name = "lock-" + System.nanoTime();
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(Holder.class.getName());
		cmd.add(name);
		Process holder = new ProcessBuilder(cmd).start();
		// Blocks until the holder prints 'L', which it does only after it holds the lock.
		assertEquals('L', holder.getInputStream().read());
		assertTrue(InstanceLock.isRunning(name));
		assertFalse(new InstanceLock(name).acquire());
		// Ending the holder process releases its lock.
		holder.destroy();
		holder.waitFor();
		assertFalse(InstanceLock.isRunning(name));
		assertTrue(new InstanceLock(name).acquire());
	}

	/** Holds a lock in its own process until it is ended. */
	public static class Holder {
		public static void main(String[] args) throws Exception {
			new InstanceLock(args[0]).acquire();
			System.out.print('L');
			System.out.flush();
			// Keeps the lock held for up to 60 s; the test ends the process sooner.
			Thread.sleep(60000);
		}
	}
}
