/*
 * Holds one ThreadPoolExecutor for the whole process behind a lazily created singleton, and builds
 * a new executor once the old one has fully terminated.
 */
package com.quarotia.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	private ThreadPoolExecutor threadPool = null;
	private ArrayBlockingQueue<Runnable> blockingQueue = null;

	private ThreadPoolManager() {

		super();

		blockingQueue = new ArrayBlockingQueue<Runnable>(128);
		// Runs 8 core threads and grows to 32 only when the 128-slot queue is full. Extra idle
		// threads exit after 20 seconds.
		threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);
	}

	public synchronized ThreadPoolExecutor getThreadPool() {

		ThreadPoolExecutor executor = threadPool;
		// Only a terminated pool is replaced. A pool that is shut down but still draining is
		// returned as it is.
		if (true == executor.isTerminated()) {
			threadPool = null;
			threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);
		}
		executor = threadPool;

		return executor;
	}

	// lazily initialized singleton holder
	private static class ThreadPoolManagerHolder {
		static final ThreadPoolManager instance = new ThreadPoolManager();
	}

	public static ThreadPoolManager getInstance() {
		return ThreadPoolManagerHolder.instance;
	}
}
