package com.lorromex.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A single thread task executor 
 */
public class TaskExecutor {
	Thread workerThread;

	protected Runnable task;
	boolean running = true;
	String name;
	private ExecutorService pool;
	AtomicInteger pending = new AtomicInteger(0);
	
	/**
	 * Creates a executor with the input name
	 * @param name
	 */
	public TaskExecutor(String name) {
		this.name = name;
		// One thread, so tasks run one at a time in submission order.
		this.pool = Executors.newFixedThreadPool(1);
		
		this.pool.execute(new NoopRunnable(this));
	}
	
	
	
	boolean closed ;

	private boolean daemon;

	/**
	 * Sets whether the worker thread is a daemon thread. The running worker cannot change, so a
	 * new one takes its place for the tasks submitted from now on.
	 */
	public void setDaemon(boolean daemon) {
		if (this.daemon == daemon) return;
		this.daemon = daemon;
		pool.shutdown();
		pool = Executors.newFixedThreadPool(1, task -> {
			Thread thread = new Thread(task, name);
			thread.setDaemon(daemon);
			return thread;
		});
	}
	
	
	/**
	 * Sets the running state to the input parameter 
	 * @param running
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	/**
	 * Add the input Runnable to the tasks to be executed
	 * @param task
	 */
	public void submit(Runnable task) {
		// The count is raised before queueing, so a task counts as pending as soon as it is
		// submitted.
		pending.incrementAndGet();
		pool.execute(new TaskRunnable(this, task));
	}
	
	/**
	 * @return number of current pending tasks 
	 */
	public int getPendingCount() {
		return pending.get();
	}
	
	/**
	 * Shutdown the TaskExecuter
	 */
	public void shutdown() {
		Log.info("TaskExecutor " + name + " shutting down.");
		// shutdownNow interrupts the running task and drops queued ones. The pending count is not
		// reset here.
		pool.shutdownNow();
	}
}
