/*
 * Uploads whichever file getLastSaveFile returns when the task runs, not when it was created; a
 * null file is skipped.
 */
package com.testin.agent.storage.cache;

import java.io.File;

class UploadLastSaveTask implements Runnable {
	final CacheManager manager;

	UploadLastSaveTask(CacheManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		File f = manager.getLastSaveFile();
		if(f != null) manager.uploadCacheFile(f.getAbsolutePath());
	}
}
