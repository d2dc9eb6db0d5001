/*
 * Asks how the phone should be bound. The "yes" row opens NTLMActivity with the extra type 7, the
 * "no" row opens ChgUsrLoginBindPhone, and the back image closes the screen.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.privomex.gangwanapp.R;

public class SelectHowToBindPhoneActivity extends Activity{
	SelectHowToBindPhoneActivity self;
	private void initUi(){
		setContentView(R.layout.select_how_to_bind_phone_layout);
		TextView help_textview = (TextView) findViewById(R.id.help_textview);
		SpannableStringBuilder style = new SpannableStringBuilder(help_textview.getText().toString());
		// Colors characters 15 to 25 of the help text (the end index 26 is exclusive). The text
		// must be at least 26 characters long, or setSpan throws.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hightlight_font)), 15,26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		help_textview.setText(style);
		findViewById(R.id.yes_rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self,NTLMActivity.class);
				intent.putExtra("type", 7);
				// Neither choice calls finish(), so this screen stays on the back stack behind the
				// one it opens.
				startActivity(intent);
			}
		});
		findViewById(R.id.no_rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self,ChgUsrLoginBindPhone.class);
				startActivity(intent);
				
			}
		});
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The click listeners build their intents with self, so it is set before initUi attaches
		// them.
		self = this;
		initUi();
	}
}
