// Stand-in for the UnionPay SDK's UPPayAssistEx: no payment service here, so startPay starts nothing and no payment is reported.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {
	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
	}
}
