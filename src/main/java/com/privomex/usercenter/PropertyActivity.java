/*
 * Shows the user's assets menu: it injects its views, sets the title and routes taps on the back
 * image and two rows through one annotated click handler. The wallet row only shows a dialog,
 * while the other row opens HangBi_activity.
 */
package com.privomex.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PropertyActivity extends Activity {
	@ViewInject(R.id.back_img)
	private ImageView backButton;

	@ViewInject(R.id.title_textview)
	private TextView titleView;
	
	private void initViews() {
		setContentView(R.layout.property);
		// Injection has to follow setContentView so the annotated fields resolve against this
		// layout. titleView is used right after, so moving this call later would leave it null.
		ViewUtils.inject(this);
		
		titleView.setText("我的资产");
	}
	
	@OnClick({R.id.back_img, R.id.hy_QianBao_layout,R.id.HangBi_layout})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.hy_QianBao_layout:
			DialogHelper.showDialog(this, "提示", "即将到来，敬请期待~", "确定", null);
			break;
		case R.id.HangBi_layout:
			startActivity(new Intent(this, HangBi_activity.class));
			break;
		default:
			break;
		}
	}
	
	@ViewInject(R.id.hy_QianBao_layout)
	private RelativeLayout hyQianBaoLayout;
	@ViewInject(R.id.HangBi_layout)
	private RelativeLayout hangBiLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
	}

}
