/*
 * Collects a consignee, phone number, region and street address, and posts them to the
 * save-address endpoint as a new non-default address. The region field can only be filled through
 * a bottom popup. That popup's confirm handler reads the static selected-region list, and saving
 * reads the same list again, going ahead only if it holds exactly three levels. On a "0" result
 * the activity returns RESULT_OK and finishes, which lets a caller that used
 * startActivityForResult reload; any other result shows the server's msg.
 */
package com.privomex.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.Region;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.StringUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.RegionSelectorPopupWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.List;

public class AddShippingAddressActivity extends Activity implements
		View.OnClickListener {
	@ViewInject(R.id.consignee_edit)
	private EditText consigneeEdit;// 收货人

	@ViewInject(R.id.address_phone_number_edit)
	private EditText phoneEdit;// 手机号码

	/**
	 * A TextView rather than an editor, and in this class its text is set only by the popup's
	 * confirm handler, so empty text means no region has been confirmed yet.
	 */
	@ViewInject(R.id.address_area_edit)
	private TextView areaEdit;// 所在地区

	@ViewInject(R.id.detailed_address_edit)
	private EditText detailedAddressEdit;// 详细地址

	private RegionSelectorPopupWindow regionPopup;

	@ViewInject(R.id.bg_view)
	private View bgView;

	private DialogHelper loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_ship_address_layout);
		// Must run after setContentView so the @ViewInject fields and the @OnClick binding find
		// their views in the inflated layout.
		ViewUtils.inject(this);
		loadingDialog = new DialogHelper(this);

	}

	@Override
	@OnClick({ R.id.back_img, R.id.save_address_tv, R.id.address_area_edit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.save_address_tv:
			String consigneeStr = consigneeEdit.getText().toString();// 收货人
			String areaStr = areaEdit.getText().toString();// 所在地区
			String detailedStr = detailedAddressEdit.getText().toString();// 详细地址
			String phoneStr = phoneEdit.getText().toString();// 手机号码

			// Validation checks only the visible text. The area text is never parsed, so the
			// region levels sent come from the popup's static selection instead.
			if (validateInput(consigneeStr, areaStr, detailedStr, phoneStr)) {
				selectedRegions = RegionSelectorPopupWindow.getSelectedRegions();
				// If the selection does not hold exactly three levels, the save is skipped and no
				// message is shown. With levels named A, B and C, the area sent is "A/B/C", while
				// the on-screen text separates them with two spaces.
				if (null != selectedRegions && 3 == selectedRegions.size()) {
					// 所在地区格式为: 广东省/中山市/小榄镇
					String area = selectedRegions.get(0).getAreaname() + "/"
							+ selectedRegions.get(1).getAreaname() + "/"
							+ selectedRegions.get(2).getAreaname();
					
					// default_type is always "0" here, so a new address is never made the default
					// by this screen. trueAreaCode takes the third level's id.
					RequestBody body = new FormEncodingBuilder().add("userid", UserUtil.getUserId(this))
							.add("default_type", "0")
							.add("trueAreaCode", selectedRegions.get(2).getAreaid())
							.add("trueName", consigneeStr).add("mobile", phoneStr)
							.add("area", area).add("areaInfo", detailedStr).build();
					loadingDialog.showProgress("正在提交数据，请稍等.");
					HttpUtil.doPostAsync(this, ApiUrls.SAVE_ADDRESS_URL,body,
							new App.ResultCallback() {

								@Override
								public void onResponse2(String result) {
									loadingDialog.dismissProgress();
									JSONObject jsonObject = JSON.parseObject(result);
									// The result field is compared as the string "0". setResult
									// runs before finish so the caller receives RESULT_OK.
									if("0".equals(jsonObject.getString("result"))){
										setResult(RESULT_OK);
										finish();
										Toast.makeText(AddShippingAddressActivity.this, "新增地址成功",
												Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(AddShippingAddressActivity.this, jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									
								}
								
								@Override
								public void onRequestFailed(Request request,IOException e) {
									loadingDialog.dismissProgress();
									Toast.makeText(AddShippingAddressActivity.this, "新增地址失败,请检查网络后重试",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
			break;
		case R.id.address_area_edit:
			// The soft keyboard is hidden first so it does not cover the popup shown at the bottom
			// of the window.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(areaEdit.getWindowToken(), 0);
			showRegionPopup();
			break;
		default:
			break;
		}
	}

	private boolean validateInput(String consigneeStr, String areaStr,
			String detailedStr, String phoneStr) {
		if (StringUtils.isEmpty(consigneeStr)) {
			Toast.makeText(this, "收货人不能为空,请重新输入!!!", Toast.LENGTH_LONG).show();
			return false;
		}

		if (StringUtils.isEmpty(areaStr)) {
			Toast.makeText(this, "所在地区不能为空,请重新输入!!!", Toast.LENGTH_LONG)
					.show();
			return false;
		}

		if (StringUtils.isEmpty(detailedStr)) {
			Toast.makeText(this, "详细地址不能为空,请重新输入!!!", Toast.LENGTH_LONG)
					.show();
			return false;
		}

		if (!StringUtils.isPhoneNumber(phoneStr)) {
			Toast.makeText(this, "输入的手机号码格式不正确,请重新输入!!!",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Static, so it is shared by every instance and outlives the activity. It is overwritten from
	 * RegionSelectorPopupWindow on each confirm and again on each save attempt.
	 */
	private static List<Region> selectedRegions;

	/**
	 * A new popup is built on every tap. bgView is shown as a backdrop and stays visible until the
	 * dismiss listener hides it, whether the popup closes through cancel or confirm.
	 */
	private void showRegionPopup() {
		bgView.setVisibility(View.VISIBLE);
		regionPopup = new RegionSelectorPopupWindow(this);
		regionPopup.setOutsideTouchable(false);
		regionPopup.setAnimationStyle(R.style.PopupWindowAnimation);
		regionPopup.showAtLocation((View) findViewById(R.id.save_address_tv),
				Gravity.BOTTOM, 0, 0);
		regionPopup.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regionPopup.dismiss();
			}
		});
		regionPopup.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// confirmSelection runs before getSelectedRegions so the static list reflects the
				// current choice. If the list lacks three levels, the popup stays open and the
				// area text is unchanged.
				regionPopup.confirmSelection();
				selectedRegions = RegionSelectorPopupWindow
						.getSelectedRegions();
				if (null != selectedRegions && 3 == selectedRegions.size()) {
					String regionStr = selectedRegions.get(0).getAreaname()
							+ "  "
							+ selectedRegions.get(1).getAreaname()
							+ "  "
							+ selectedRegions.get(2).getAreaname();
					areaEdit.setText(regionStr);
					regionPopup.dismiss();
				}
			}
		});
		regionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				bgView.setVisibility(View.GONE);
			}
		});
	}
}
