// Stand-in for the Alipay mobile SDK's AliPay: billing that always answers unpaid (user cancelled) unless a test sets the next answer.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * pay answers in the SDK's format: resultStatus={code};memo={text};result={data}. The answer is
 * 6001 (the user cancelled) with an empty result. Only setNextResultForTest changes it, for one
 * call: with 9000 the result is the order info with &success="true" added (before &sign_type
 * when the order info is signed), as a paid order is returned.
 */
public class AliPay {

	public static final String STATUS_PAID = "9000";
	public static final String STATUS_CANCELLED = "6001";

	private static String nextStatus;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Makes the next pay call (only that one) answer with this resultStatus, e.g. "9000". */
	public static synchronized void setNextResultForTest(String resultStatus) {
		nextStatus = resultStatus;
	}

	private static synchronized String takeStatus() {
		String status = nextStatus != null ? nextStatus : STATUS_CANCELLED;
		nextStatus = null;
		return status;
	}

	/**
	 * Returns at once without showing a payment screen, whereas the Alipay SDK's pay blocks until
	 * the user has finished in its payment screen.
	 */
	public String pay(String orderInfo) {
		String status = takeStatus();
		if (STATUS_PAID.equals(status)) {
			String data = orderInfo == null ? "" : orderInfo;
			int sign = data.indexOf("&sign_type=");
			data = sign >= 0 ? data.substring(0, sign) + "&success=\"true\"" + data.substring(sign)
					: data + "&success=\"true\"";
			return "resultStatus={9000};memo={};result={" + data + "}";
		}
		String memo = STATUS_CANCELLED.equals(status) ? "操作已经取消。" : "支付失败";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
