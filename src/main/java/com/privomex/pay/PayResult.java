package com.privomex.pay;

import android.text.TextUtils;

/**
 * Parses the string PayTask.pay answers: resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String content, String key) {
		int start = content.indexOf(key + "={");
		if (start < 0)
			return null;
		start += key.length() + 2;
		// a value may hold braces itself (the result part is JSON), so it ends at "};" or at the last "}"
		int end = content.indexOf("};", start);
		if (end < 0)
			end = content.lastIndexOf('}');
		return end < start ? null : content.substring(start, end);
	}

	/**
	 * 9000 paid, 8000 being confirmed, anything else not paid.
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * The memo part: the text that goes with the status.
	 */
	public String getResultInfo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
