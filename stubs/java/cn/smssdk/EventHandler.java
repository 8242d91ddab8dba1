// Stand-in for the SMS verification SDK's (cn.smssdk) EventHandler: SMSSDK calls afterEvent with each result.
package cn.smssdk;

public class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
	 * @param result SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable in data
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
