// Stand-in for the Alipay SDK's PayTask (billing is not rebuilt): pay answers "not paid" (resultStatus 6001,
// the user left the payment) unless a test's own call setTestResult(...) set the answer to its next pay.
// Written from the app's callers.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String testResult;

	public PayTask(Activity activity) {
	}

	/**
	 * orderInfo is ignored here, while the real pay hands it to Alipay and blocks until the
	 * payment ends.
	 */
	public String pay(String orderInfo) {
		String result = testResult;
		testResult = null;
		return result != null ? result : "resultStatus={6001};memo={};result={}";
	}

	/** Stand-in only: the answer of the next pay, e.g. "resultStatus={9000};memo={};result={...}". */
	public static void setTestResult(String result) {
		testResult = result;
	}
}
