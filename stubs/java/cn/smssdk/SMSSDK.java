// Stand-in for the SMS verification SDK (cn.smssdk) SMSSDK: no SMS is sent. A requested code (4 random digits)
// goes into an in-memory inbox, read with lastCode(phone), and is checked on submit. Handlers are called at once,
// on the caller's thread; an error comes as a Throwable whose text is "java.lang.Throwable: {json}" (no spaces in
// the JSON), with the message to show under "description".
package cn.smssdk;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	/** phone -> last code sent to it */
	private static final Map<String, String> inbox = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();

	public static void initSDK(Context context, String appkey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			error(EVENT_GET_VERIFICATION_CODE, 603, "请填写正确的手机号码");
			return;
		}
		inbox.put(phone, String.valueOf(1000 + random.nextInt(9000)));
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (phone == null || code == null || !code.equals(inbox.get(phone))) {
			error(EVENT_SUBMIT_VERIFICATION_CODE, 468, "验证码错误");
			return;
		}
		afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
	}

	/** the last code "sent" to phone, or null */
	public static String lastCode(String phone) {
		return inbox.get(phone);
	}

	private static void error(int event, int status, String description) {
		afterEvent(event, RESULT_ERROR,
				new Throwable("{\"status\":" + status + ",\"description\":\"" + description + "\"}"));
	}

	private static void afterEvent(int event, int result, Object data) {
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
