/*
 * Checks the screen that fetches and opens a chat attachment. A file message body with a server
 * URL and a local target path is passed in the intent, and the screen runs until it finishes
 * itself. The test then inspects the local file, the progress bar, the toast and any intent the
 * screen started. One case covers a download that ends by opening the file; the other covers a 404
 * that must leave no file behind.
 */
package com.priviza.tourism.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.easemob.chat.FileMessageBody;
import com.priviza.tourism.R;
import com.priviza.tourism.TestSupport;
import com.priviza.tourism.chatuidemo.activity.ShowNormalFileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A chat file, downloaded through the chat stand-in from the server and opened. */
@RunWith(RobolectricTestRunner.class)
public class ShowNormalFileActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	private static ShowNormalFileActivity show(String remotePath, File local) {
		FileMessageBody body = new FileMessageBody(TestSupport.startServer() + remotePath, local.getPath(), "s3cret");
		ShowNormalFileActivity screen = Robolectric.buildActivity(ShowNormalFileActivity.class,
				new Intent().putExtra("msgbody", body)).setup().get();
		// The screen finishes on success and on failure alike, so isFinishing is the one point to
		// wait on.
		TestSupport.idleUntil(screen::isFinishing);
		return screen;
	}

	@Test
	public void downloadsTheFileAndOpensIt() {
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat/avatar1.png");
		ShowNormalFileActivity screen = show("/upload/seed/avatar1.png", local);
		assertTrue(local.length() > 0);
		// A complete download leaves the bar at 100.
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(local), open.getData());
	}

	@Test
	public void aFailedDownloadSaysSoAndDeletesThePartialFile() throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png");
		// An existing partial file is written first, so the failure path is shown to delete a file
		// and not merely to avoid creating one.
		try (FileOutputStream partial = new FileOutputStream(local)) {
			partial.write(new byte[] { 1, 2, 3 });
		}
		ShowNormalFileActivity screen = show("/upload/no-such-file.png", local);
		// The toast text ends with the HTTP status of the failed request.
		assertEquals("下载文件失败HTTP 404", ShadowToast.getTextOfLatestToast());
		assertFalse(local.exists());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
