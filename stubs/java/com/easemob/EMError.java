// Stand-in for the Easemob chat SDK's com.easemob.EMError: the error codes the in-process chat
// service stand-in hands to EMCallBack.onError.
package com.easemob;

public class EMError {
	/** 未登录 */
	public static final int USER_NOT_LOGIN = 201;
	/** 用户名或密码为空 */
	public static final int INVALID_USER_NAME_OR_PASSWORD = 202;
	/** 消息发送失败 */
	public static final int MESSAGE_SEND_FAILED = 300;
	/** 文件下载失败 */
	public static final int FILE_DOWNLOAD_FAILED = 400;
}
