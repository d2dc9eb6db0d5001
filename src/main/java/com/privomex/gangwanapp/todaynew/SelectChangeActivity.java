/*
 * Choice screen between two services. One path requires login and opens SelectTypeActivity, the
 * other opens ParkingMainActivity directly, and the back image closes the screen.
 */
package com.privomex.gangwanapp.todaynew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.water.SelectTypeActivity;
import com.privomex.parking.activity.ParkingMainActivity;

public class SelectChangeActivity extends Activity implements View.OnClickListener {
	private Context context;

	private void initViews() {
		setContentView(R.layout.select_change);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.parking3_pay_img).setOnClickListener(this);
		findViewById(R.id.textView105).setOnClickListener(this);
		findViewById(R.id.parking3_paycar_img).setOnClickListener(this);
		findViewById(R.id.textView106).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each service has an image and a text view bound to it, so both views of a pair land in
		// the same case.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.my_car_rl:
		case R.id.parking3_pay_img:
		case R.id.textView106:
			// Without a logged-in user, no activity is started from here.
			if (MainActivity.checkLoggedIn(this)) {
				startActivity(new Intent(context, SelectTypeActivity.class));
			}
			break;
		case R.id.car_history_rl:
		case R.id.parking3_paycar_img:
		case R.id.textView105:
			startActivity(new Intent(context, ParkingMainActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initViews because onClick builds its intents from this field.
		context = this;
		initViews();
	}

}
