package com.lorromex.common;

/**
 * Runs one submitted task, then lowers its executor's pending count.
 */
class TaskRunnable implements Runnable {
	final TaskExecutor owner;
	final Runnable task;

	TaskRunnable(TaskExecutor owner, Runnable task) {
		this.owner = owner;
		this.task = task;
	}

	public void run() {
		try {
			task.run();
		}
		catch (Throwable t) {
			Log.error("Task failed in " + owner.name, t);
		}
		finally {
			owner.pending.decrementAndGet();
		}
	}
}
