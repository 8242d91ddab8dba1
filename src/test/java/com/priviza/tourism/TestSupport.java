package com.priviza.tourism;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.priviza.tourism.activity.EcmobileMainActivity;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Starts the stub server once per JVM and points the app at it (before ConstantUlr loads), and waits for the
 * app's background work while the main looper is paused.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stub server on a free port of 127.0.0.1 the first time; returns its base address. */
	public static synchronized String startServer() {
		String url = System.getProperty("tourism.base_url");
		if (url == null) {
			try {
				url = "http://127.0.0.1:" + StubServer.start(0).port();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			System.setProperty("tourism.base_url", url);
			System.setProperty("testin.base_url", url);
		}
		return url;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Drags a finger from the right to the left edge of the view, as a user swipes to the next page. */
	public static void swipeLeft(View view) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float x = view.getWidth() * 0.9f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			SystemClock.sleep(10);
			x -= view.getWidth() * 0.08f;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** Logs in through LoginActivity as a user would and returns the main screen it opens, started. */
	public static EcmobileMainActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_tel)).setText(phone);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (EcmobileMainActivity) start(login);
	}

	/** Starts, as the system would, the next activity that the given one asked for. */
	public static Activity start(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity next = Robolectric.buildActivity(clazz, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
