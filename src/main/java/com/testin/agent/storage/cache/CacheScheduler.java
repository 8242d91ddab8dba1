package com.testin.agent.storage.cache;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.storage.core.WorkerThreadFactory;
import com.testin.agent.util.NetworkUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// Every few minutes, while the network is up, hands the cache files to CacheManager for upload.
public final class CacheScheduler {
	static final long FIRST_DELAY = 60;
	static final long PERIOD = 5 * 60;
	private static CacheScheduler instance;
	private ScheduledExecutorService scheduler;

	private CacheScheduler(){
	}

	public static synchronized CacheScheduler getInstance(){
		if(null == instance){
			instance = new CacheScheduler();
		}
		return instance;
	}

	// Starts once; later calls do nothing. The first run is delayed, as CacheManager starts this from its constructor.
	public synchronized void start(){
		if(scheduler != null) return;
		scheduler = Executors.newSingleThreadScheduledExecutor(new WorkerThreadFactory());
		scheduler.scheduleAtFixedRate(new UploadCachedRunnable(), FIRST_DELAY, PERIOD, TimeUnit.SECONDS);
	}

	class UploadCachedRunnable implements Runnable {
		@Override
		public void run() {
			// An exception would stop the schedule, so all are caught.
			try{
				if(!NetworkUtils.isNetAvailable(AgentConfig.appContext)) return;
				CacheManager manager = CacheManager.getInstance();
				File[] files = new File(manager.cacheDir).listFiles();
				if(files != null){
					for(File f : files){
						if(f.getName().startsWith("Tcache_")) manager.uploadInBackground(f.getAbsolutePath());
					}
				}
				File last = manager.getLastSaveFile();
				if(last != null && last.length() > 0) manager.uploadLastSave();
			}catch(Exception e){
				CrashHandler.reportException(e);
			}
		}
	}
}
