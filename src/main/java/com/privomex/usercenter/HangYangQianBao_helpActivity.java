/*
 * Shows a static help layout with a fixed title and closes when the back image is tapped. It takes
 * no extras and loads nothing.
 */
package com.privomex.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privomex.gangwanapp.R;

/**
 * Help page of the wallet screen (HangYangQianBao_activity).
 */
public class HangYangQianBao_helpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hang_yang_qian_bao_help);
		((TextView) findViewById(R.id.title_textview)).setText("钱包帮助");
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
