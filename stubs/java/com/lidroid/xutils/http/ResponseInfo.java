// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo: the response body, read as a UTF-8 String.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
