// Stand-in for the Easemob chat SDK's com.easemob.EMCallBack: the callback of login, logout,
// sending a message and downloading a file. Written from this app's callers.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
