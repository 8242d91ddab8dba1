// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: real HTTP over HttpURLConnection, no response cache.
// GET puts the params in the query string, POST sends a form, any File param makes a multipart POST.
// send() runs on a background thread and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

	/** requests (and BitmapUtils loads) started and not yet delivered on the main thread */
	static final AtomicInteger PENDING = new AtomicInteger();

	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	private int timeout = 15000;

	public HttpUtils() {
	}

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	public static boolean isIdle() {
		return PENDING.get() == 0;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * The expiry is ignored and nothing changes here, whereas xUtils uses it for how long later
	 * GET responses stay valid in its cache.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/**
	 * The size is ignored here, whereas xUtils uses it to size its response cache.
	 */
	public HttpUtils configHttpCacheSize(int size) {
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing here, whereas xUtils returns an HttpHandler through which the caller can
	 * cancel the request.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		PENDING.incrementAndGet();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Runnable delivery;
				try {
					final String body = new String(request(method, url, params), "UTF-8");
					delivery = new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					};
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					delivery = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					};
				}
				deliver(delivery);
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
		return sendSync(method, url, null);
	}

	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		// The whole body is read into memory before this returns, whereas xUtils hands back a
		// stream over the still-open response.
		return new ResponseStream(new ByteArrayInputStream(request(method, url, params)));
	}

	/** runs r on the main thread, then counts the request as done */
	static void deliver(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} finally {
					PENDING.decrementAndGet();
				}
			}
		});
	}

	private byte[] request(HttpMethod method, String url, RequestParams params) throws HttpException {
		List<Map.Entry<String, Object>> list = params == null
				? Collections.<Map.Entry<String, Object>>emptyList() : params.getBodyParams();
		boolean multipart = false;
		for (Map.Entry<String, Object> p : list) {
			multipart |= p.getValue() instanceof File;
		}
		try {
			String form = multipart ? "" : formEncode(list);
			if (method == HttpMethod.GET && !multipart && form.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + form;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (multipart || method == HttpMethod.POST) {
					byte[] body;
					if (multipart) {
						String boundary = "----xutils" + System.nanoTime();
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						body = multipartBody(list, boundary);
					} else {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						body = form.getBytes("UTF-8");
					}
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new HttpException(code + " " + conn.getResponseMessage());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				in.close();
				return baos.toByteArray();
			} finally {
				conn.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			throw new HttpException(e);
		}
	}

	/** name=value&... in UTF-8; a null value is sent empty */
	private static String formEncode(List<Map.Entry<String, Object>> list) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> p : list) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = p.getValue();
			sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode((String) value, "UTF-8"));
		}
		return sb.toString();
	}

	/** multipart/form-data body; a null value is sent as an empty field */
	private static byte[] multipartBody(List<Map.Entry<String, Object>> list, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> p : list) {
			Object value = p.getValue();
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p.getKey()).append('"');
			if (value instanceof File) {
				head.append("; filename=\"").append(((File) value).getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				out.write(Files.readAllBytes(((File) value).toPath()));
			} else {
				head.append("\r\n\r\n").append(value == null ? "" : value);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
