package com.priviza.tourism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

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
		TestSupport.startServer();
	}

	@Test
	public void swipingPastTheLastGuidePageOpensLogin() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());

		TestSupport.swipeLeft(pager);
		TestSupport.swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		TestSupport.swipeLeft(pager);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
