/*
 * Checks the crash agent's on-disk cache against a local stub server: data saved with saveToCache,
 * or appended to the last-save file, is expected to reach the server's upload address and then
 * vanish from disk. Each test tags its JSON with a nanoTime string. That lets cacheFile find the
 * file on disk and uploaded find the matching body in the server's /list output, even though the
 * server and the cache folder outlive a single test. Static agent settings a test changes, such as
 * wifi-only reporting and the size limit, are put back in restore after each test.
 */
package com.priviza.tourism.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priviza.tourism.TestSupport;
import com.testin.agent.crash.AgentConfig;
import com.testin.agent.storage.StorageConfig;
import com.testin.agent.storage.cache.CacheConfig;
import com.testin.agent.storage.cache.CacheManager;
import com.testin.agent.storage.cache.CacheScheduler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The crash agent's cache: files under StorageConfig.baseDir/Testin uploaded to StorageConfig.uploadUrl. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
	/**
	 * Base address returned by TestSupport.startServer; uploaded asserts that
	 * StorageConfig.uploadUrl lies under it, so the agent must be pointed at this server.
	 */
	private static String server;
	private CacheManager cache;
	private File dir;
	/**
	 * Marker put into every payload a test writes, so searches in the cache folder and in the
	 * server's stored bodies match only this test's data and not leftovers from earlier tests.
	 */
	private final String tag = "c" + System.nanoTime();

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@Before
	public void setUp() {
		cache = CacheManager.getInstance();
		// cacheFile lists this folder, so it must exist once saveToCache has run.
		dir = new File(StorageConfig.baseDir, "Testin");
	}

	@After
	public void restore() {
		// Both are static settings shared by all tests in the process, so leaving them changed
		// would alter later tests; 50 * 1024 is 51200 bytes.
		AgentConfig.settings.reportOnlyWifi = false;
		CacheConfig.maxFileSize = 50 * 1024;
	}

	@Test
	public void cachedDataIsUploadedThenDeleted() throws Exception {
		// saveToCache must return true and leave a Tcache_ file holding the JSON, which cacheFile
		// then finds by the tag.
		assertTrue(cache.saveToCache("{\"event\":\"open\",\"tag\":\"" + tag + "\"}"));
		File file = cacheFile(tag);
		assertNotNull(file);
		// The upload runs off the test thread, so the test idles until the file is deleted before
		// asking the server what it received.
		cache.uploadInBackground(file.getAbsolutePath());
		TestSupport.idleUntil(() -> !file.exists());
		assertEquals("open", ((JSONObject) uploaded(tag)).getString("event"));

		// What is cached later goes with the scheduler's next round.
		cache.saveToCache("{\"event\":\"later\",\"tag\":\"s" + tag + "\"}");
		File later = cacheFile("s" + tag);
		// Running the task directly spares the test the scheduler's timed wait.
		schedulerRound();
		TestSupport.idleUntil(() -> !later.exists());
		assertEquals("later", ((JSONObject) uploaded("s" + tag)).getString("event"));
	}

	@Test
	public void lastSaveIsUploadedAsOneRecordThenDeleted() throws Exception {
		// Only the first entry carries the tag, which is enough for uploaded to find the combined
		// record.
		appendLastSave("{\"n\":1,\"tag\":\"" + tag + "\"}");
		appendLastSave("{\"n\":2}");
		File last = cache.getLastSaveFile();
		assertTrue(last.length() > 0);
		// Appending alone must not upload while the file is below the size limit.
		assertNull(uploaded(tag));
		cache.uploadLastSave();
		TestSupport.idleUntil(() -> !last.exists());
		// One object of type subapm is expected, whose data array holds both appended entries in
		// order: index 1 is the second append, with n equal to 2.
		JSONObject record = (JSONObject) uploaded(tag);
		assertEquals("subapm", record.getString("type"));
		assertEquals(2, record.getJSONArray("data").length());
		assertEquals(2, record.getJSONArray("data").getJSONObject(1).getInt("n"));

		// Once Lastsave reaches CacheConfig.maxFileSize, appending uploads it.
		CacheConfig.maxFileSize = 10;
		// Any entry longer than 10 bytes, such as this one, takes the file to the limit, so the
		// upload and deletion must happen without calling uploadLastSave.
		appendLastSave("{\"full\":\"" + tag + "\"}");
		TestSupport.idleUntil(() -> !last.exists());
		// The search includes the key, because the earlier record also carries this tag and would
		// otherwise match first.
		assertNotNull(uploaded("{\"full\":\"" + tag));
	}

	@Test
	public void wifiOnlyUploadsWaitForWifi() throws Exception {
		// With wifi-only reporting on and no wifi network set in the shadow connectivity service,
		// the upload must be held back.
		AgentConfig.settings.reportOnlyWifi = true;
		cache.saveToCache("{\"event\":\"wifi\",\"tag\":\"" + tag + "\"}");
		File file = cacheFile(tag);
		cache.uploadInBackground(file.getAbsolutePath());
		// A fixed half-second pause gives a background upload time to happen; the file still
		// existing and the server holding nothing then shows the upload was withheld.
		Thread.sleep(500);
		assertTrue(file.exists());
		assertNull(uploaded(tag));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected wifi network through Robolectric's shadow, so the same upload is now
		// allowed.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		cache.uploadInBackground(file.getAbsolutePath());
		TestSupport.idleUntil(() -> !file.exists());
		assertNotNull(uploaded(tag));
	}

	/** The Tcache_ file holding the text. */
	private File cacheFile(String text) {
		// dir must exist here, because listFiles returns null for a missing folder.
		for (File f : dir.listFiles()) {
			// Both the Tcache_ prefix and the content must match, so files without that prefix are
			// skipped even if they hold the text.
			if (f.getName().startsWith("Tcache_") && com.testin.agent.util.AgentUtils.readFile(f.getPath()).contains(text)) {
				return f;
			}
		}
		// Null means no cache file holds the text.
		return null;
	}

	/** appendLastSave is package-private in the agent: the agent's own code calls it. */
	private void appendLastSave(String data) throws Exception {
		// Reflection reaches the non-public method, and the invoke result must equal Boolean true.
		Method m = CacheManager.class.getDeclaredMethod("appendLastSave", String.class);
		m.setAccessible(true);
		assertEquals(true, m.invoke(cache, data));
	}

	/** One round of the cache scheduler (it first runs a minute after the cache starts, then every five). */
	private static void schedulerRound() throws Exception {
		// The nested class is found by its binary name. Its constructor takes the enclosing
		// CacheScheduler, so it is an inner class and needs the scheduler instance as its outer
		// object.
		Constructor<?> c = Class.forName(CacheScheduler.class.getName() + "$UploadCachedRunnable")
				.getDeclaredConstructor(CacheScheduler.class);
		c.setAccessible(true);
		((Runnable) c.newInstance(CacheScheduler.getInstance())).run();
	}

	/** The body the stub server stored at the upload address that mentions the text, or null. */
	private static Object uploaded(String text) {
		// Fails straight away if the agent would upload anywhere but this stub server.
		assertEquals(server + "/cpi/upload", StorageConfig.uploadUrl);
		// The stub server's /list address under the upload path is read as a JSON array of stored
		// bodies, and the first body whose text contains the search string is returned.
		try (InputStream in = new URL(StorageConfig.uploadUrl + "/list").openStream()) {
			JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < list.length(); i++) {
				if (list.get(i).toString().contains(text)) {
					return list.get(i);
				}
			}
			return null;
		} catch (Exception e) {
			// Network or parse failures fail the test rather than counting as "not uploaded".
			throw new AssertionError(e);
		}
	}
}
