package com.priviza.tourism.agent;

import static org.junit.Assert.assertEquals;

import com.priviza.tourism.utils.TextUtils;

import org.junit.Test;

/** utils/TextUtils.mySubString: drops a cut-off tag at the end and closes the tags left open. */
public class TextUtilsTest {

	@Test
	public void cutHtmlGetsItsOpenTagsClosed() {
		assertEquals("<p>a<b x=1>b</b></p>", TextUtils.mySubString("<p>a<b x=1>b<i"));
		assertEquals("<p>a<br/>b</p>", TextUtils.mySubString("<p>a<br/>b</p>"));
		assertEquals("1 > 0 <p>a</p>", TextUtils.mySubString("1 > 0 <p>a"));
	}
}
