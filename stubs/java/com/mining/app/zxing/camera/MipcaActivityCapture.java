// Stand-in for the QR scanner activity MipcaActivityCapture: there is no camera here, so it finishes at once with RESULT_CANCELED (a scan would return RESULT_OK with the String extra "result").
package com.mining.app.zxing.camera;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
