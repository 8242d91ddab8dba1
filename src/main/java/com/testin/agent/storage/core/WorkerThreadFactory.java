package com.testin.agent.storage.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Daemon threads named testin-worker-N, so pending uploads never keep the process alive.
public class WorkerThreadFactory implements ThreadFactory {
	private static final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "testin-worker-" + count.getAndIncrement());
		t.setDaemon(true);
		return t;
	}
}
