// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils: reads an http(s) URL or a local file path on a
// background thread, then decodes and sets the bitmap on the main thread; a failure leaves the view as it is. No cache.
// Decoding stays on the main thread: Robolectric's native graphics abort the JVM ("JniConstants: Class not found:
// java/nio/FloatBuffer") when two threads decode at once before they are set up.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	/** the last address asked for each view (main thread only), so a reused list view gets its own image */
	private static final Map<ImageView, String> LATEST = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String uri) {
		LATEST.put(view, uri);
		HttpUtils.PENDING.incrementAndGet();
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = null;
				try {
					bytes = load(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final byte[] data = bytes;
				HttpUtils.deliver(new Runnable() {
					@Override
					public void run() {
						if (data != null && uri.equals(LATEST.get(view))) {
							Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
							if (result != null) {
								view.setImageBitmap(result);
							}
						}
					}
				});
			}
		});
	}

	private static byte[] load(String uri) throws Exception {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return Files.readAllBytes(new File(uri).toPath());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
