/*
 * Caches report data as files under StorageConfig.baseDir + "/Testin" and uploads them on one
 * background worker thread. saveToCache writes each payload to a new "Tcache_" file named by the
 * current millis. appendLastSave grows a single "Lastsave" file and queues it for upload once it
 * reaches CacheConfig.maxFileSize. uploadCacheFile sends "Tcache_" content as is and other files
 * only after a CacheRecord parses them, deleting each file after its upload call. Construction
 * creates the directory and starts CacheScheduler; the public and package methods lock on the
 * instance.
 */
package com.testin.agent.storage.cache;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.data.CacheRecord;
import com.testin.agent.storage.StorageConfig;
import com.testin.agent.storage.core.Storage;
import com.testin.agent.storage.core.Uploader;
import com.testin.agent.storage.core.WorkerThreadFactory;
import com.testin.agent.util.AgentUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CacheManager extends Storage {
	private static CacheManager instance;
	String cacheDir;
	private String lastSaveFile;

	private CacheManager(){
		initDirectories();
	}
	
	
	public static CacheManager getInstance(){
		if(null == instance){
			instance = new CacheManager();
		}
		return instance;
	}
	
	final synchronized void uploadCacheFile(String fPath){
		String data = AgentUtils.readFile(fPath);
		// Unreadable or empty files are skipped and left in place.
		if(data == null || data.length() <= 0) return;
		if(fPath.contains("Tcache_")){
			new Uploader().upload(StorageConfig.uploadUrl, data, true);
			(new File(fPath)).delete();
		}else{
			CacheRecord cr = new CacheRecord("subapm", System.currentTimeMillis());
			// If parsing fails the file is neither uploaded nor deleted.
			if(cr.parse(data)){
				new Uploader().upload(StorageConfig.uploadUrl, cr.toJson(), true);
				(new File(fPath)).delete();
			}
		}
	}
	
	final synchronized boolean appendLastSave(String data){
		File file = getLastSaveFile();
		// Append mode; getLastSaveFile above creates the file first if it is missing.
		try(FileWriter out = new FileWriter(lastSaveFile, true)){
			out.write(data);
		}catch (IOException e) {
			CrashHandler.reportException(e);
			return false;
		}
		// Size is checked after the write, so the file reaches the limit before an upload is
		// queued.
		if(file.length() >= CacheConfig.maxFileSize) uploadInBackground(file.getAbsolutePath());
		return true;
	}
	
	private void initDirectories(){
		cacheDir = StorageConfig.baseDir + "/Testin";
		lastSaveFile = cacheDir + "/Lastsave";
		File dir = new File(cacheDir);
		if(!dir.exists()){
			dir.mkdir();
		}
		CacheScheduler.getInstance().start();
	}
	
	public synchronized boolean saveToCache(String data){
		// Two saves in the same millisecond share one file name, and append mode keeps both
		// contents.
		String fileName = cacheDir + "/Tcache_" + System.currentTimeMillis();
		try(FileWriter out = new FileWriter(fileName, true)){
			out.write(data);
		}catch (IOException e) {
			CrashHandler.reportException(e);
			return false;
		}
		return true;
	}
	
	public ExecutorService getExecutor() {
		// A single worker, so uploads run one after another.
		if(executor == null) executor = Executors.newFixedThreadPool(1);
		return executor;
	}
	
	List pending = new ArrayList();
	public synchronized void uploadInBackground(String path){
		// Runs only when background reporting is on or forced.
		if(!AgentConfig.settings.isReportOnBack() && !AgentConfig.forceBackReport) return;
		// Skipped when wifi-only reporting is set and isWifiConnected is false.
		if(!AgentUtils.isWifiConnected() && AgentConfig.settings.isReportOnlyWifi()) return;
		// The Thread is used as a Runnable: the executor calls its run on the pool thread.
		Thread wThread = new WorkerThreadFactory().newThread(new UploadTask(this, path));
		if(getExecutor() != null){getExecutor().execute(wThread);}
	}
	
	public synchronized void uploadLastSave(){
		Thread wThread = new WorkerThreadFactory().newThread(new UploadLastSaveTask(this));
		if(getExecutor() != null){getExecutor().execute(wThread);}
	}
	
	public synchronized File getLastSaveFile(){
		File f = new File(lastSaveFile);
		// Creates an empty file when absent; if creation fails the error is reported and null is
		// returned.
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				CrashHandler.reportException(e);
				f = null;
			}
		}
		return f;
	}
}
