// Stand-in for the Alipay SDK's PayTask: no payment service here, so pay() answers unpaid (status 6001) unless a test has set the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String UNPAID_RESULT = "resultStatus={6001};memo={未支付};result={}";

	private static String nextResult;

	/** For tests only: the answer the next pay() call gives (then it is unpaid again). */
	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : UNPAID_RESULT;
			nextResult = null;
			return result;
		}
	}

	/** No Alipay account can be found here. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
