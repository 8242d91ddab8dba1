// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils: loads an http(s) URL or a local file path on a
// background thread and sets the bitmap on the main thread; a failure leaves the view as it is. No cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
				Bitmap bitmap = null;
				try {
					bitmap = load(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				HttpUtils.deliver(new Runnable() {
					@Override
					public void run() {
						if (result != null && uri.equals(LATEST.get(view))) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) throws Exception {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
