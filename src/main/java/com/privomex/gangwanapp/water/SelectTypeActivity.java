/*
 * Lets the user pick electricity, water or property fee, then opens the matching query screen.
 * Tapping a kind button stores its constant in the static selectedType and marks only that button
 * and its check icon as chosen. The upload button reads selectedType to pick the next screen, and
 * for electricity and water it passes the value on as the "JF_TYPE" extra. onCreate resets the
 * choice to electricity, so each new instance starts there, and both next screens are started with
 * request code 0.
 */
package com.privomex.gangwanapp.water;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 缴费界面，用户选择水费电费还是物业费
 */
public class SelectTypeActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.jfelec_btn) private Button elecBtn;
	@ViewInject(R.id.jfwater_btn) private Button waterBtn;
	@ViewInject(R.id.jfwuye_btn) private Button wuyeBtn;
	@ViewInject(R.id.iv_selected1) private ImageView selectedElecIcon;
	@ViewInject(R.id.iv_selected2) private ImageView selectedWaterIcon;
	@ViewInject(R.id.iv_selected3) private ImageView selectedWuyeIcon;
	@ViewInject(R.id.upload_btn) private Button uploadBtn;
	@ViewInject(R.id.back_img) private ImageView backImg;
	@ViewInject(R.id.welcome_iv) private ImageView welcomeImage;
	
	/**
	 * Static, so it is shared by every instance and outlives this activity; onCreate sets it back
	 * to TYPE_ELEC each time the screen is created.
	 */
	public static int selectedType = 0;
	
	/**
	 * These values serve as the switch cases below and as the "JF_TYPE" extra that the
	 * electricity/water query path receives.
	 */
	public static final int TYPE_ELEC = 0;
	public static final int TYPE_WATER = 1;
	public static final int TYPE_WUYE = 2;
	
	/**
	 * xUtils binds these ids to this method during ViewUtils.inject in onCreate, so jfphone_tip
	 * gets clicks even without an injected field.
	 */
	@OnClick({R.id.back_img, R.id.jfelec_btn, R.id.jfwater_btn, R.id.jfwuye_btn,
			R.id.jfphone_tip, R.id.upload_btn}
	)
	@Override
	public void onClick(View v){
		switch (v.getId()){
		case R.id.back_img:
			finish();
			break;
		case R.id.upload_btn:
			// Electricity and water share one query screen, which tells them apart by the extra;
			// property fee goes to its own screen with no extra. A value outside 0–2 starts
			// nothing.
			switch(selectedType){
			case TYPE_ELEC:
			case TYPE_WATER:
				Intent detailIntent = new Intent(this, QueryStoreActivity.class);
				detailIntent.putExtra("JF_TYPE", selectedType);
				startActivityForResult(detailIntent, 0);
				break;
			case TYPE_WUYE:
				Intent wuyeIntent = new Intent(this, QueryWYActivity.class);
				startActivityForResult(wuyeIntent, 0);
				break;
			}
			break;
		case R.id.jfphone_tip:
			// On the positive button the callback starts an ACTION_CALL intent, which Android only
			// allows when the app holds the CALL_PHONE permission.
			DialogHelper.showConfirmDialog(this, "", "", "",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("");
					intent.setData(data);
					startActivity(intent);
				}
			}, "", null);
			break;
		case R.id.jfelec_btn:
			// Each kind case stores the type and sets exactly one button selected and one icon
			// visible, so the screen matches selectedType.
			selectedType = TYPE_ELEC;
			elecBtn.setSelected(true);
			waterBtn.setSelected(false);
			wuyeBtn.setSelected(false);
			selectedElecIcon.setVisibility(View.VISIBLE);
			selectedWaterIcon.setVisibility(View.GONE);
			selectedWuyeIcon.setVisibility(View.GONE);
			break;
		case R.id.jfwater_btn:
			selectedType = TYPE_WATER;
			elecBtn.setSelected(false);
			waterBtn.setSelected(true);
			wuyeBtn.setSelected(false);
			selectedElecIcon.setVisibility(View.GONE);
			selectedWaterIcon.setVisibility(View.VISIBLE);
			selectedWuyeIcon.setVisibility(View.GONE);
			break;
		case R.id.jfwuye_btn:
			selectedType = TYPE_WUYE;
			elecBtn.setSelected(false);
			waterBtn.setSelected(false);
			wuyeBtn.setSelected(true);
			selectedElecIcon.setVisibility(View.GONE);
			selectedWaterIcon.setVisibility(View.GONE);
			selectedWuyeIcon.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_type);
		ViewUtils.inject(this);
		// Only the electricity button is marked here; the other two icons are hidden below, and
		// the electricity icon keeps its layout visibility.
		elecBtn.setSelected(true);
		selectedType = TYPE_ELEC;
		// Scales the banner to a 640:353 width-to-height ratio of the screen width, e.g. 1080 px
		// wide gives 353*1080/640 = 595.6875, cast down to 595. The cast requires the image's
		// parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) welcomeImage.getLayoutParams();
		params.height = (int)(353.0F*DisplayUtil.getScreenWidth(this) / 640.0F);
		welcomeImage.setLayoutParams(params);
		selectedWaterIcon.setVisibility(View.GONE);
		selectedWuyeIcon.setVisibility(View.GONE);
	}
}
