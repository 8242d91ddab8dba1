/*
 * Uploads the one cache file path fixed at construction, through CacheManager.uploadCacheFile.
 */
package com.testin.agent.storage.cache;

class UploadTask implements Runnable {
	final CacheManager manager;
	final String path;

	UploadTask(CacheManager manager, String path) {
		this.manager = manager;
		this.path = path;
	}

	@Override
	public void run() {
		manager.uploadCacheFile(path);
	}
}
