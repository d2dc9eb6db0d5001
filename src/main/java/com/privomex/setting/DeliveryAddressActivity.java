/*
 * Shows the user's shipping addresses from the get-address endpoint and lets each row be edited,
 * deleted or made the default. loadAddresses rebuilds the list, the adapter and defaultPosition
 * from each response and wires three row listeners, which read the row index from the clicked
 * view's tag. defaultPosition holds the index of the row whose default_type is "1", and the delete
 * and set-default paths keep it in step. The add and edit screens are both started with request
 * code 0, and a RESULT_OK from either reloads the whole list.
 */
package com.privomex.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.UserAddressEntity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class DeliveryAddressActivity extends Activity {

	@ViewInject(R.id.shiping_address_listview)
	private ListView addressListView;

	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;

	/**
	 * Values for the KEY_MODE extra. Of the two, only MODE_MANAGE changes behaviour in initMode,
	 * by clearing the list's item click listener.
	 */
	public static final int MODE_MANAGE = 0;
	public static final int MODE_SELECT = 1;

	public static final String KEY_MODE = "modeKey";
	public static final String KEY_AREA_DETAIL = "areadinfoKey";
	public static final String KEY_AREA = "areaKey";
	public static final String KEY_MOBILE = "mobileKey";
	public static final String KEY_NAME = "nameKey";
	public static final String KEY_AREA_ID = "areaidKey";
	public static final String KEY_ADDRESS_ID = "addridKey";

	/**
	 * Public and static, so the mode last read by any instance stays visible to other classes
	 * until another instance overwrites it.
	 */
	public static int currentMode = MODE_MANAGE;

	private DialogHelper loadingDialog;

	private DeliveryAddressAdapter adapter;
	private List<UserAddressEntity> addresses;

	/**
	 * Index in addresses of the current default row, or -1 when no row is marked.
	 */
	private int defaultPosition = -1;

	/**
	 * position is captured when the request is made. On a "0" result, defaultPosition is adjusted
	 * before the row is removed: with the default at 3, deleting row 1 moves it to 2, deleting row
	 * 3 resets it to -1, and deleting row 5 leaves it at 3.
	 */
	private void deleteAddress(String addressID, final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addressID", addressID);
		HttpUtil.doGetAsync(this, ApiUrls.DEL_ADDRESS_URL, params, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				loadingDialog.dismissProgress();
				Toast.makeText(DeliveryAddressActivity.this, "删除地址失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse2(String result) {
				loadingDialog.dismissProgress();
				JSONObject jsonObject = JSON.parseObject(result);
				if ("0".equals(jsonObject.getString("result"))) {
					if (defaultPosition == position) {
						defaultPosition = -1;
					} else if (defaultPosition > position) {
						// 删除前面的条目后默认地址下标前移
						defaultPosition--;
					}
					addresses.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(DeliveryAddressActivity.this, "删除地址成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DeliveryAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 初始化收货地址显示模式
	 */
	private void initMode() {
		// Falls back to MODE_MANAGE when the extra is missing. loadingDialog is created here, so
		// this must run before any callback that uses it.
		currentMode = getIntent().getIntExtra(KEY_MODE, MODE_MANAGE);
		loadingDialog = new DialogHelper(this);
		if (MODE_MANAGE == currentMode) {
			addressListView.setOnItemClickListener(null);
		} else if (MODE_SELECT == currentMode) {

		}
	}

	private void loadAddresses() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", UserUtil.getUserId(this));
		HttpUtil.doGetAsync(this, ApiUrls.GET_ADDRESS_URL, params, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				// On failure the loading layout becomes a retry target. The spinner is hidden; a
				// tap shows it again, starts a reload and removes the tap listener, so repeated
				// taps cannot start parallel requests.
				loadingLayout.setVisibility(View.VISIBLE);
				final TextView loadingTip = (TextView) loadingLayout.findViewById(R.id.loading_tip);
				final ProgressBar loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
				loadingProgress.setVisibility(View.INVISIBLE);
				loadingLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadingProgress.setVisibility(View.VISIBLE);
						loadingTip.setText("  Loading...");
						loadAddresses();
						loadingLayout.setOnClickListener(null);
					}
				});
				// Which tip is shown depends only on whether NetworkUtil.getNetworkType returns 2.
				loadingTip.setText(NetworkUtil.getNetworkType(DeliveryAddressActivity.this) == 2 ? "网络不给力哦，请检查网络连接.点击重试."
						: "连接服务器失败.点击重试..");
			}

			@Override
			public void onResponse2(String result) {
				// Each successful load replaces the list and the adapter outright, so earlier
				// positions and listeners are discarded.
				JSONArray jsonArray = JSON.parseObject(result).getJSONArray("addressList");
				addresses = JSON.parseArray(jsonArray.toJSONString(), UserAddressEntity.class);
				adapter = new DeliveryAddressAdapter(DeliveryAddressActivity.this, addresses);

				// The first row whose default_type is "1" becomes the default and later matches
				// are ignored; if no row matches, defaultPosition stays -1.
				defaultPosition = -1;
				int size = addresses.size();
				for (int i = 0; i < size; i++) {
					if ("1".equals(addresses.get(i).getDefault_type())) {
						defaultPosition = i;
						break;
					}
				}

				adapter.setEditListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast requires each button's tag to be its row position as an
						// Integer. The edit screen receives the whole entity as the
						// userAddressEntity serializable extra.
						int position = (Integer) v.getTag();
						UserAddressEntity entity = addresses.get(position);
						Intent intent = new Intent(DeliveryAddressActivity.this, EditAndDeletAddressActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("userAddressEntity", entity);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				});
				adapter.setDeleteListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The position and entity are captured before the confirm dialog opens, so
						// the delete acts on the row as it was when tapped.
						final int position = (Integer) v.getTag();
						final UserAddressEntity entity = addresses.get(position);
						DialogHelper.showConfirmDialog(DeliveryAddressActivity.this, "提示", "删除地址将无法恢复，你确定要删除吗？", "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteAddress(entity.getAddressID(), position);
							}

						}, "取消", null);
					}
				});
				adapter.setDefaultListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final int position = (Integer) v.getTag();
						final UserAddressEntity entity = addresses.get(position);

						// Resends every field of the entity, plus its addressID, to the same save
						// endpoint used for new addresses, with default_type set to "1".
						RequestBody body = new FormEncodingBuilder().add("userID", UserUtil.getUserId(DeliveryAddressActivity.this))
								.add("addressID", entity.getAddressID()).add("trueName", entity.getTrueName())
								.add("trueAreaCode", entity.getArea_id()).add("areaInfo", entity.getArea_info())
								.add("areazip", entity.getZip_code()).add("mobile", entity.getMobile()).add("default_type", "1")
								.build();
						loadingDialog.showProgress("正在提交数据，请稍等.");
						HttpUtil.doPostAsync(DeliveryAddressActivity.this, ApiUrls.SAVE_ADDRESS_URL, body, new App.ResultCallback() {

							@Override
							public void onRequestFailed(Request request, IOException e) {
								loadingDialog.dismissProgress();
								// On failure, and on a non-"0" result, the adapter is refreshed
								// from unchanged data, so the rows redraw with their previous
								// default marking.
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onResponse2(String result) {
								JSONObject jsonObject = JSON.parseObject(result);
								if ("0".equals(jsonObject.getString("result"))) {
									// The old default is cleared before the new one is set. For
									// example, with the default at 0, tapping row 2 sets row 0 to
									// "0", row 2 to "1" and defaultPosition to 2.
									if (-1 != defaultPosition) {
										addresses.get(defaultPosition).setDefault_type("0");
									}
									entity.setDefault_type("1");
									defaultPosition = position;
									adapter.notifyDataSetChanged();
									Toast.makeText(DeliveryAddressActivity.this, "设置默认地址成功", Toast.LENGTH_SHORT).show();
								} else {
									adapter.notifyDataSetChanged();
									Toast.makeText(DeliveryAddressActivity.this, "设置默认地址失败", Toast.LENGTH_SHORT).show();
								}
								loadingDialog.dismissProgress();
							}
						});
					}
				});

				addressListView.setAdapter(adapter);
				// The loading layout is hidden only after the adapter is attached, so after a
				// failed load it stays visible as the retry target.
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	public List<UserAddressEntity> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<UserAddressEntity> addresses) {
		this.addresses = addresses;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断是否成功
		if (requestCode == 0) {
			// The add and edit screens both use request code 0, so a RESULT_OK from either shows
			// the loading layout and reloads the whole list.
			if (Activity.RESULT_OK == resultCode) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadAddresses();
			}

		}
	}

	@OnClick({ R.id.back_img, R.id.add_address_tv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.add_address_tv:
			// Started for a result so that a successful save reaches onActivityResult and triggers
			// a reload.
			startActivityForResult(new Intent(this, AddShippingAddressActivity.class), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_address_layout);
		// initMode follows injection because it uses addressListView, and loadAddresses follows
		// initMode because its callbacks use loadingDialog.
		ViewUtils.inject(this);
		initMode();
		loadAddresses();
	}
}
