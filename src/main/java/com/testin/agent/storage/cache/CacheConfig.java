package com.testin.agent.storage.cache;

public class CacheConfig {
	// The Lastsave file is uploaded once it reaches this many bytes.
	public static long maxFileSize = 50 * 1024;
}
