package com.testin.agent.storage;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.util.NetworkUtils;

public class StorageConfig {
	// The app's private files dir (the cache goes in baseDir/Testin); read when the cache is first used.
	public static String baseDir = AgentConfig.appContext != null
			? AgentConfig.appContext.getFilesDir().getAbsolutePath()
			: System.getProperty("java.io.tmpdir");
	public static String uploadUrl = NetworkUtils.buildUrl("/cpi/upload");
}
