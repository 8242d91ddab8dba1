/*
 * Drives the guide screen with simulated swipes. It checks that the page indicator follows the
 * pager and that swiping past the last page opens the login screen.
 */
package com.priviza.tourism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.priviza.tourism.activity.GuideActivity;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@BeforeClass
	public static void server() {
		// Started once per JVM, so the app's base address already points at the local stub server
		// when the screen loads.
		TestSupport.startServer();
	}

	@Test
	public void swipingPastTheLastGuidePageOpensLogin() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ly_mark);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(0, focusedDot(dots));

		TestSupport.swipeLeft(pager);
		assertEquals(1, focusedDot(dots));
		TestSupport.swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, focusedDot(dots));
		// Nothing has been started yet on the last page. getNextStartedActivity consumes the
		// intent, so the later call sees only the one from the third swipe.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		TestSupport.swipeLeft(pager);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The index of the one dot drawn as dot_focused (the others are dot_normal), or -1. */
	private static int focusedDot(LinearLayout dots) {
		// Stays -1 when no dot is focused. The inner assert fails if a second focused dot turns
		// up, and every dot that is not focused must use dot_normal.
		int focused = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
			if (res == R.drawable.dot_focused) {
				assertEquals(-1, focused);
				focused = i;
			} else {
				assertEquals(R.drawable.dot_normal, res);
			}
		}
		return focused;
	}
}
