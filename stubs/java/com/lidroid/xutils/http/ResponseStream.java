// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseStream: the body of a HttpUtils.sendSync call.
package com.lidroid.xutils.http;

import java.io.InputStream;

public class ResponseStream {

	private final InputStream baseStream;

	public ResponseStream(InputStream baseStream) {
		this.baseStream = baseStream;
	}

	public InputStream getBaseStream() {
		return baseStream;
	}
}
