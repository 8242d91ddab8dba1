/*
 * Sends one JSON POST and returns the response body as text. Every failure, whether a bad URL, a
 * timeout, an I/O error or a non-200 status, becomes an empty string, so callers only test for
 * emptiness.
 */
package com.testin.agent.crash;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSender {
	/**
	 * Both in milliseconds: connecting may take up to 10 s, then each read may block up to 15 s.
	 */
	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 15000;

	// Posts the JSON body; the kind and the int go in headers. Returns the answer, or "" on any failure.
	public static String post(String url, String body, String kind, int version){
		HttpURLConnection conn = null;
		try{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("X-Testin-Kind", kind);
			conn.setRequestProperty("X-Testin-Version", String.valueOf(version));
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 returns "" before the body is read.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = in.read(buf)) != -1){
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		}catch(Exception e){
			return "";
		}finally{
			// Runs on success and on failure alike, releasing the connection.
			if(conn != null) conn.disconnect();
		}
	}
}
