/*
 * Drives CrashHandler inside a Robolectric application against the local stub server. Crashes
 * thrown on real threads, asynchronous and synchronous sends and reportException calls are judged
 * by what reached /cpi/crash and by the flag each report carries in the testin_reports
 * preferences. The report mode in testin_config, the network state and the server address are
 * varied to show when a report is posted, only saved, or saved and marked refused. startAgent
 * builds a fresh CrashHandler over a recording default handler, and restore puts back the saved
 * singleton, the default handler, the wifi setting and the base URL.
 */
package com.priviza.tourism.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priviza.tourism.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;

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

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The crash agent as DemoApplication starts it: reports go to the stub server's /cpi/crash. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	/**
	 * restore writes this back into the testin.base_url property after a test points the agent at
	 * another server.
	 */
	private static String server;
	private Application app;
	private CrashHandler handler;
	/**
	 * The CrashHandler singleton found before the test, put back afterwards so later tests see it
	 * unchanged.
	 */
	private Object savedInstance;
	private Thread.UncaughtExceptionHandler savedDefault;
	/** Stands for the system's default handler, which CrashHandler hands each crash on to. */
	private final List<Throwable> defaultHandled = new CopyOnWriteArrayList<>();
	/**
	 * Suffix added to every message a test sends, so lookups in the server's list and in the saved
	 * reports match only this test's reports.
	 */
	private final String tag = "t" + System.nanoTime();

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startServer();
	}

	@Before
	public void startAgent() throws Exception {
		// CrashHandler keeps the first context it is given for the life of the process (one application on a
		// device); under Robolectric that is an earlier test's application, so this test's application is started
		// again, over a recording handler that stands for the system's default one.
		app = RuntimeEnvironment.getApplication();
		savedInstance = instanceField().get(null);
		savedDefault = Thread.getDefaultUncaughtExceptionHandler();
		// Clearing the static field makes the next getInstance build a new handler for this
		// application. The recording handler is installed before onCreate, so it is the default
		// handler in place when the agent starts.
		instanceField().set(null, null);
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> defaultHandled.add(e));
		app.onCreate();
		handler = CrashHandler.getInstance(app);
		// After onCreate the agent must have installed itself as the process-wide default handler.
		assertEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
	}

	@After
	public void restore() throws Exception {
		AgentConfig.settings.reportOnlyWifi = false;
		// Needed because one test points the agent at a refusing server through this property.
		System.setProperty("testin.base_url", server);
		instanceField().set(null, savedInstance);
		Thread.setDefaultUncaughtExceptionHandler(savedDefault);
	}

	@Test
	public void uncaughtExceptionIsPostedWithTheSavedReportThenTheDefaultHandlerRuns() throws Exception {
		// Mode 1 stores reports without posting them, so the earlier report is kept with flag 0
		// and never reaches the server.
		reportMode(1);
		handler.sendCrashAsync(2, "earlier " + tag, "stored only");
		TestSupport.idleUntil(() -> flagOf("earlier " + tag) == 0);
		assertNull(posted("earlier " + tag));

		reportMode(0);
		// Back in mode 0 the crash is posted as an array: entry 0 is the crash as a submit record,
		// and entry 1 is the earlier saved report, which is then flagged 1 (sent).
		Throwable crash = crashOnAThread("crash " + tag);
		JSONArray body = (JSONArray) posted("crash " + tag);
		assertNotNull(body);
		assertEquals("submit", body.getJSONObject(0).getString("type"));
		assertTrue(body.getJSONObject(0).getJSONObject("data").getString("category").contains("crash " + tag));
		assertEquals("exception", body.getJSONObject(1).getString("type"));
		assertEquals("earlier " + tag, body.getJSONObject(1).getJSONObject("data").getString("et"));
		assertEquals(1, flagOf("earlier " + tag));
		// The crash must reach the recording default handler exactly once, after the agent's own
		// handling.
		assertEquals(List.of(crash), defaultHandled);
	}

	@Test
	public void sendCrashAsyncAndReportExceptionPostTheirReports() throws Exception {
		// This report is posted but not kept among the saved reports: flagOf gives -1 when no
		// saved report mentions the text.
		handler.sendCrashAsync(3, "async " + tag, "something went wrong");
		TestSupport.idleUntil(() -> posted("async " + tag) != null);
		JSONObject report = ((JSONArray) posted("async " + tag)).getJSONObject(0);
		assertEquals("exception", report.getString("type"));
		assertEquals("something went wrong", report.getJSONObject("data").getString("message"));
		assertEquals(-1, flagOf("async " + tag));

		// reportException posts a single object, not an array, and posted is checked without
		// waiting. Its et field holds the exception's toString form, class name then message.
		CrashHandler.reportException(new IllegalStateException("caught " + tag));
		assertTrue(((JSONObject) posted("caught " + tag)).getString("et").contains("IllegalStateException: caught " + tag));
	}

	@Test
	public void eachSyncSendWaitsForItsReportAndALaterCrashIsReportedToo() throws Exception {
		// posted is checked with no waiting, so each sync send must have been posted by the time
		// it returns. The second send and the later crash show that the first send leaves the
		// handler able to send again.
		handler.sendCrashSync(6, "first " + tag, "sync");
		assertNotNull(posted("first " + tag));
		handler.sendCrashSync(7, "second " + tag, "sync");
		assertNotNull(posted("second " + tag));
		Throwable crash = crashOnAThread("later " + tag);
		assertNotNull(posted("later " + tag));
		assertEquals(List.of(crash), defaultHandled);
	}

	@Test
	public void withTheNetworkOffTheCrashIsSaved() throws Exception {
		// A null active network means no connection, so the crash is stored with flag 0 and not
		// posted.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		Throwable crash = crashOnAThread("offline " + tag);
		assertNull(posted("offline " + tag));
		assertEquals(0, flagOf("offline " + tag));
		assertEquals(List.of(crash), defaultHandled);
	}

	@Test
	public void inReportModeOneTheCrashIsOnlySaved() throws Exception {
		reportMode(1);
		Throwable crash = crashOnAThread("mode1 " + tag);
		assertNull(posted("mode1 " + tag));
		assertEquals(0, flagOf("mode1 " + tag));
		assertEquals(List.of(crash), defaultHandled);
	}

	@Test
	public void wifiOnlyReportsWaitForWifi() throws Exception {
		AgentConfig.settings.reportOnlyWifi = true;
		// On mobile data with wifi-only set, the async report is stored with flag 0, and neither
		// it nor the reportException call reaches the server.
		handler.sendCrashAsync(4, "mobile " + tag, "on mobile data");
		TestSupport.idleUntil(() -> flagOf("mobile " + tag) == 0);
		CrashHandler.reportException(new IllegalStateException("mobile caught " + tag));
		assertNull(posted("mobile " + tag));
		assertNull(posted("mobile caught " + tag));

		// Once wifi is reported connected, reportException posts again, and the check runs
		// straight away.
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		CrashHandler.reportException(new IllegalStateException("wifi caught " + tag));
		assertNotNull(posted("wifi caught " + tag));
	}

	@Test
	public void aRefusedReportIsSavedAndTheSavedOneMarkedFailed() throws Exception {
		reportMode(1);
		handler.sendCrashAsync(5, "earlier " + tag, "stored only");
		TestSupport.idleUntil(() -> flagOf("earlier " + tag) == 0);
		reportMode(0);
		// The refusing server answers {"en":1}. Pointing testin.base_url at it makes the crash
		// report refused, so it stays at flag 0, while the earlier saved report sent along with it
		// gets flag 2.
		HttpServer refusing = refusingServer();
		try {
			System.setProperty("testin.base_url", "http://127.0.0.1:" + refusing.getAddress().getPort());
			Throwable crash = crashOnAThread("refused " + tag);
			assertEquals(0, flagOf("refused " + tag));
			assertEquals(2, flagOf("earlier " + tag));
			assertEquals(List.of(crash), defaultHandled);
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails; the last check
			// reads the stub server, which must hold nothing for this crash.
			refusing.stop(0);
		}
		assertNull(posted("refused " + tag));
	}

	private static Field instanceField() throws Exception {
		// The field is static, so get(null) and set(null, ...) read and write it with no instance.
		Field f = CrashHandler.class.getDeclaredField("instance");
		f.setAccessible(true);
		return f;
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void reportMode(int mode) {
		// commit writes synchronously, so the mode is in place before the next send reads it.
		app.getSharedPreferences("testin_config", Context.MODE_PRIVATE).edit().putInt("report_mode", mode).commit();
	}

	/** Throws on a new thread of the app and waits until the thread, with its crash handling, has ended. */
	private static Throwable crashOnAThread(String message) throws InterruptedException {
		// An exception escaping run goes to the default uncaught handler, which here is
		// CrashHandler. join, capped at 30 seconds, waits for that handling to end, and the same
		// object is returned so tests can compare it with what the recording handler received.
		IllegalStateException crash = new IllegalStateException(message);
		Thread t = new Thread(() -> {
			throw crash;
		});
		t.start();
		t.join(30000);
		return crash;
	}

	/** The flag of the report saved on the device that mentions the text (0 saved, 1 sent, 2 refused), or -1. */
	private int flagOf(String text) {
		try {
			// Saved reports are one JSON array string under the reports key; a missing key reads
			// as an empty array, which gives -1.
			JSONArray saved = new JSONArray(app.getSharedPreferences("testin_reports", Context.MODE_PRIVATE)
					.getString("reports", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				if (saved.getJSONObject(i).toString().contains(text)) {
					return saved.getJSONObject(i).getInt("flag");
				}
			}
			return -1;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The body the stub server stored at /cpi/crash that mentions the text, or null. */
	private static Object posted(String text) {
		// The first stored body containing the text wins, so tags must be unique; failures become
		// assertion errors.
		try (InputStream in = new URL(server + "/cpi/crash/list").openStream()) {
			JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < list.length(); i++) {
				if (list.get(i).toString().contains(text)) {
					return list.get(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A crash server that refuses every report ({"en":1}), as a real one does for reports it will not take. */
	private static HttpServer refusingServer() throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			// The request body is read in full before replying, and the exact length is sent so
			// the client gets the whole {"en":1} body.
			ex.getRequestBody().readAllBytes();
			byte[] b = "{\"en\":1}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}
}
