/*
 * Base class that only holds a protected ExecutorService for subclasses.
 */
package com.testin.agent.storage.core;

import java.util.concurrent.ExecutorService;

public abstract class Storage {
	protected ExecutorService executor;
}
