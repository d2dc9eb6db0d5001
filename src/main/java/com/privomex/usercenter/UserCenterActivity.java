/*
 * Drives the user-center screen. On every resume it reads the stored login state and shows either
 * profile details or the login and register entries; for logged-in non-sellers it also fetches
 * member info and order counts from the server. When the server says the user is not logged in, it
 * logs in again with the stored username and password, then calls onResume so the screen redraws
 * from the updated stored state. Member data from the server is written back through UserUtil, so
 * the next refresh can show it before the network replies. Most row clicks are bound by xUtils
 * annotations wired in onCreate.
 */
package com.privomex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.accountandsafe.AccountAndSafeActivity;
import com.privomex.club.ClubMainActivity;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.Collect.CollectActivity;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.entity.LoginEntity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.login.RegiInputMobileActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.order.MyOrderListActivity;
import com.privomex.parking.ParkingEnterActivity;
import com.privomex.parking.activity.SignleGetCopuponActivity;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.seller.SellerMainActivity;
import com.privomex.setting.FeedbackActivity;
import com.privomex.setting.PersonInfoActivity;
import com.privomex.setting.SettingActivity;
import com.privomex.shake.MyGiftActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;

public class UserCenterActivity extends Activity {
	@ViewInject(R.id.topaynum_tv)
	private TextView topayNumTv;
	@ViewInject(R.id.torecieve_tv)
	private TextView toReceiveNumTv;
	@ViewInject(R.id.user_name_tv)
	private TextView userNameTv;
	@ViewInject(R.id.huiyuan_tv)
	private TextView memberLevelTv;
	@ViewInject(R.id.info_rl)
	private RelativeLayout infoRl;
	@ViewInject(R.id.info_rl1)
	private RelativeLayout infoRl1;
	@ViewInject(R.id.head_rl)
	private RelativeLayout headRl;
	@ViewInject(R.id.mj_rl)
	private RelativeLayout mjRl;
	@ViewInject(R.id.topay_rl1)
	private RelativeLayout topayRl1;
	@ViewInject(R.id.torecieve_rl1)
	private RelativeLayout torecieveRl1;
	@ViewInject(R.id.all_rl1)
	private RelativeLayout allRl1;
	@ViewInject(R.id.login_regi_ll)
	private LinearLayout loginRegiLl;
	@ViewInject(R.id.head_portrait_pic)
	private ImageView headPortraitPic;
	@ViewInject(R.id.edit_img)
	private ImageButton editImg;
	@ViewInject(R.id.setting_btn)
	private ImageButton settingBtn;
	@ViewInject(R.id.parking_rl)
	private RelativeLayout parkingRl;

	/**
	 * Built in onCreate: the avatar shows head_image_pre while loading, for an empty URI and on
	 * failure, with both memory and disk caching off.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Created in onCreate; every outcome of autoLogin dismisses it after loadUserData has shown
	 * it.
	 */
	private DialogHelper loadingDialog;
	@ViewInject(R.id.mygift_rl)
	private RelativeLayout myGiftRl;
	/**
	 * Not annotated for injection, so onCreate looks it up by hand; onResume still checks it for
	 * null before use.
	 */
	RelativeLayout safeParkingRl;

	/**
	 * 判断服务器返回data的json字符串是否为空
	 */
	private String getJsonString(JSONObject jsonObject, String key) {
		// Turns the literal text "null" into an empty string before the value reaches preferences
		// or the image loader; any other value, including a Java null from getString, is returned
		// unchanged.
		return "null".equals(jsonObject.getString(key)) ? "" : jsonObject
				.getString(key);
	}

	/**
	 * Sends a GET with no parameters for member info; this endpoint counts as successful only when
	 * result equals 1.
	 */
	private void loadUserData() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		HttpUtil.doGetAsync(this, ApiUrls.MEMBER_INFO_URL, paramsMap,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Log.d("gww", "e.toString()2 == " + e.toString());
						// A failure toast appears only when NetworkUtil.checkNetwork returns true;
						// otherwise the failure is only logged.
						if (NetworkUtil.checkNetwork(UserCenterActivity.this)) {
							Toast.makeText(UserCenterActivity.this,
									"连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponse2(String response) {

						Log.d("gww", "getUserData == " + response);

						JSONObject obj = JSON.parseObject(response);
						if (1 == obj.getIntValue("result")) {
							// Result 1 with isLogin false means the server reports no logged-in
							// user, so the else branch logs in again from the stored credentials.
							if (obj.getBooleanValue("isLogin")) {

								// An empty or missing server nickname falls back to the stored
								// username.
								if (!TextUtils.isEmpty(obj.getJSONObject("data")
										.getString("nickName"))) {
									userNameTv.setText(obj
											.getJSONObject("data").getString(
													"nickName"));
								} else {
									userNameTv.setText(UserUtil
											.getUserName(UserCenterActivity.this));
								}
								// The raw grade text goes to the label here, while the stored copy
								// below first passes through getJsonString.
								setMemberLevel(obj.getJSONObject("data")
										.getString("grade"));

								Log.d("gwwg ", "getJSONString(obj.getJSONObject(\"data\"),\"avator_url\") "
										+ getJsonString(
												obj.getJSONObject("data"),
												"avator_url"));
								// 会员信息存入preference
								UserUtil.saveGrade(
										UserCenterActivity.this,
										getJsonString(obj.getJSONObject("data"),
												"grade"));

								UserUtil.saveBirthday(UserCenterActivity.this,
										getJsonString(
												obj.getJSONObject("data"),
												"birthday"));

								UserUtil.saveNickName(UserCenterActivity.this,
										getJsonString(
												obj.getJSONObject("data"),
												"nickName"));

								UserUtil.saveAvatarUrl(
										UserCenterActivity.this,
										getJsonString(
												obj.getJSONObject("data"),
												"avator_url"));

								// An empty avatar URL falls under showImageForEmptyUri in
								// displayOptions, so the default head image appears.
								ImageLoader.getInstance().displayImage(
										getJsonString(obj.getJSONObject("data"),
												"avator_url"),
										headPortraitPic, displayOptions);

							} else {
								// The progress dialog stays up until autoLogin dismisses it.
								loadingDialog.showProgress("正在自动登录，请稍等.");
								autoLogin();
							}
						} else {
							Toast.makeText(UserCenterActivity.this,
									"连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Zero hides the badge with INVISIBLE, so it keeps its layout space; for example, a count of 3
	 * shows "3" and makes it visible.
	 */
	private void setPayCount(int count) {
		if (count == 0) {
			topayNumTv.setText("0");
			topayNumTv.setVisibility(View.INVISIBLE);
		} else {
			topayNumTv.setText(count + "");
			topayNumTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Matches the grade text against four fixed names to pick the level icon; any other text, null
	 * included, falls back to the silver icon. The button icon always goes on the right.
	 */
	private void setMemberLevel(String s) {
		memberLevelTv.setText(s);
		Drawable levelIcon;
		Drawable buttonIcon = getResources().getDrawable(R.drawable.list_members_btn);
		if ("银卡会员".equals(s)) {
			levelIcon = getResources().getDrawable(R.drawable.list_members_silver);
		} else if ("金卡会员".equals(s)) {
			levelIcon = getResources().getDrawable(R.drawable.list_members_gold);
		} else if ("砖石会员".equals(s)) {
			levelIcon = getResources().getDrawable(R.drawable.list_members_diamond);
		} else if ("黑金会员".equals(s)) {
			levelIcon = getResources().getDrawable(R.drawable.list_members_crown);
		} else {
			levelIcon = getResources().getDrawable(R.drawable.list_members_silver);
		}
		// setCompoundDrawables draws only within bounds already set, so each drawable is first
		// sized to its minimum width and height.
		levelIcon.setBounds(0, 0, levelIcon.getMinimumWidth(), levelIcon.getMinimumHeight());
		buttonIcon.setBounds(0, 0, buttonIcon.getMinimumWidth(), buttonIcon.getMinimumHeight());
		memberLevelTv.setCompoundDrawables(levelIcon, // 左上右下
				null, buttonIcon, null);
	}

	/**
	 * Stored nickname, username and grade are shown at once from preferences; network refreshes
	 * follow only for non-sellers.
	 */
	private void refreshLoginState(boolean b) {
		if (b) {
			infoRl.setVisibility(View.VISIBLE);
			editImg.setVisibility(View.VISIBLE);
			loginRegiLl.setVisibility(View.GONE);
			// 从preference读取nickName，显示用户名
			if (!TextUtils.isEmpty(UserUtil.getNickName(this))) {
				userNameTv.setText(UserUtil.getNickName(this));
			} else {
				userNameTv.setText(UserUtil.getUserName(this));
			}
			setMemberLevel(UserUtil.getGrade(this));
			// Sellers see the default head image and no edit button or level label, and skip both
			// server requests.
			if (UserUtil.isSeller(this)) {
				editImg.setVisibility(View.INVISIBLE);
				memberLevelTv.setVisibility(View.INVISIBLE);
				headPortraitPic.setImageResource(R.drawable.head_image_pre);
			} else {
				loadUserData();
				loadOrderCounts();
			}
		} else {
			// Logged out: default head image, login and register entries visible, and both order
			// badges reset to zero, which hides them.
			headPortraitPic.setImageResource(R.drawable.head_image);
			infoRl.setVisibility(View.GONE);
			editImg.setVisibility(View.GONE);
			loginRegiLl.setVisibility(View.VISIBLE);
			this.setPayCount(0);
			setReceiveCount(0);
		}
	}

	/**
	 * Requests the order counts; here success is result "0" compared as text, so a numeric 0 and
	 * the string "0" both pass.
	 */
	private void loadOrderCounts() {
		HashMap<String, String> map = new HashMap<String, String>();
		HttpUtil.doGetAsync(this, ApiUrls.ORDER_COUNT_URL, map,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Log.d("gww", "e.toString() == " + e.toString());
						if (NetworkUtil.checkNetwork(UserCenterActivity.this)) {
							Toast.makeText(UserCenterActivity.this,
									"连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponse2(String response) {
						JSONObject jsonObj = JSON.parseObject(response);
						Log.d("gww", "getOrderCount jsonObj == "
								+ jsonObj.toString());
						if ("0".equals(jsonObj.get("result").toString())) {
							// Each value is cast to Integer, and the two used below unbox into the
							// int parameters of the badge setters.
							Integer returnMoney = (Integer) jsonObj
									.getJSONObject("data").get("returnmoney");
							Integer orderSubmit = (Integer) jsonObj
									.getJSONObject("data")
									.get("ordersumbit");
							Integer orderFinish = (Integer) jsonObj
									.getJSONObject("data").get("orderfinish");
							Integer orderPay = (Integer) jsonObj.getJSONObject(
									"data").get("orderpay");
							Integer orderShipping = (Integer) jsonObj
									.getJSONObject("data")
									.get("ordershipping");

							// Of the five counts read, only ordersumbit and ordershipping reach
							// the badges.
							setPayCount(orderSubmit);
							setReceiveCount(orderShipping);

						}
					}
				});
	}

	/**
	 * Same rules as setPayCount, applied to the to-receive badge.
	 */
	private void setReceiveCount(int count) {
		if (count == 0) {
			toReceiveNumTv.setText("0");
			toReceiveNumTv.setVisibility(View.INVISIBLE);
		} else {
			toReceiveNumTv.setText(count + "");
			toReceiveNumTv.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 自动登录
	 */
	private void autoLogin() {

		// With no stored login info there is nothing to retry, so it clears the login and calls
		// onResume directly to redraw from the cleared state.
		if (TextUtils.isEmpty(UserUtil.getLoginInfo(this))) {
			Log.d("gww", "main autoLogin null== ");
			loadingDialog.dismissProgress();
			UserUtil.clearLogin(this);
			onResume();
		} else {
			String uname = UserUtil.getUserName(this);
			String psw = UserUtil.getPassword(this);
			// Form fields: the stored username and password, a fixed loginSource of "android",
			// remeber set to "1" and an empty code.
			RequestBody body = new FormEncodingBuilder()
					.add("username", uname).add("password", psw)
					.add("loginSource", "android").add("remeber", "1")
					.add("code", "").build();

			HttpUtil.doPostAsync(this, ApiUrls.LOGIN_SAFE_URL, body,
					new App.ResultCallback() {

						@Override
						public void onRequestFailed(Request request,
								IOException e) {
							Log.d("gww", "autoLogin body== e.toString() == "
									+ e.toString());
							// On a network failure the stored login is cleared and the screen
							// redraws logged out.
							loadingDialog.dismissProgress();
							Toast.makeText(UserCenterActivity.this,
									"自动登录失败，请手动登录.", Toast.LENGTH_SHORT).show();
							// 清除存储的用户名和密码
							UserUtil.clearLogin(UserCenterActivity.this);
							onResume();
						}

						@Override
						public void onResponse2(String body) {
							loadingDialog.dismissProgress();
							try {
								Log.d("bay", "main login body== " + body);
								LoginEntity response = JSON.parseObject(body,
										LoginEntity.class);
								// Result "0" counts as success: saveLogin stores the response, the
								// password and the raw body, then onResume redraws and calls
								// loadUserData again before the coin balance is fetched.
								if ("0".equals(response.getResult())) {
									//用户登录成功，保存用户名、密码、返回的json
									UserUtil.saveLogin(UserCenterActivity.this, response, psw, body);
									onResume();
									ParkingUiHelper
											.fetchCoinBalance(UserCenterActivity.this);

								} else {
									// Messages containing any of these three phrases get a dialog,
									// and the login is cleared only when its button is tapped; any
									// other message clears it at once with a toast.
									if(!TextUtils.isEmpty(response.getMessage())&&(response.getMessage().contains("密码不正确")||response.getMessage().contains("验证码不正确")||response.getMessage().contains("数据异常"))){
										DialogHelper.showDialog(UserCenterActivity.this, "提示", "检测到你的密码已过期，请手动登录.", "确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// 清除存储的用户名和密码
												UserUtil.clearLogin(UserCenterActivity.this);
												onResume();
											}
										});
									} else {
										// 登录失败
										Toast.makeText(UserCenterActivity.this,
												"自动登录失败，请手动登录.", Toast.LENGTH_SHORT)
												.show();
										// 清除存储的用户名和密码
										UserUtil.clearLogin(UserCenterActivity.this);
										onResume();
									}
									
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(UserCenterActivity.this,
										"自动登录失败，请手动登录.", Toast.LENGTH_SHORT)
										.show();
								// 清除存储的用户名和密码
								UserUtil.clearLogin(UserCenterActivity.this);
								onResume();
							}
						}
					});
		}

	}

	/**
	 * Request code 2 is used for the order, coupon, group and pickup lists; if one of them returns
	 * result code 5, this screen closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == 5) {
			finish();
		}
	}

	@OnClick({ R.id.back_img, R.id.safe_rl,
			R.id.edit_img, R.id.huiyuan_tv, R.id.regi_tv,
			R.id.login_tv, R.id.setting_btn,R.id.parking_rl, R.id.head_portrait_pic,
			R.id.topay_rl1, R.id.torecieve_rl1, R.id.all_rl1,R.id.sta_payment,R.id.sta_recieve,R.id.sta_all_order, R.id.mj_rl,R.id.pocket_rl,R.id.mygift_rl, R.id.ka_rl,
			R.id.collect_rl, R.id.my_group_rl,R.id.my_zt_rl, R.id.huiyuan_rl,R.id.tuijian_rl,R.id.kefu_rl,R.id.feedback_rl,R.id.about_rl })
	public void onClick(View v) {
		// Called through the @OnClick binding set up by ViewUtils.inject. Some rows first pass
		// MainActivity.checkLoggedIn, and when that returns false nothing more happens here.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.safe_rl:// 账户与安全
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent i = new Intent(UserCenterActivity.this,
						AccountAndSafeActivity.class);
				startActivity(i);
			}
			break;
		// The head image and the edit button share one path: sellers get no action, logged-in
		// users open profile editing, and everyone else goes to login.
		case R.id.head_portrait_pic:
		case R.id.edit_img:
			if(UserUtil.isSeller(this)){
				//do nothing
			}else if(UserUtil.isLoggedIn(UserCenterActivity.this)){
				Intent i = new Intent(UserCenterActivity.this,
						PersonInfoActivity.class);
				startActivity(i);
			}else{
				startActivity(new Intent(this,LoginNormalActivity.class));
			}
			
			break;
		case R.id.huiyuan_tv:
			Intent tip=new Intent(UserCenterActivity.this,ClubMainActivity.class);
			startActivity(tip);
			break;
		case R.id.regi_tv://注册
			Intent i=new Intent(this,RegiInputMobileActivity.class);
			startActivity(i);
			break;
		case R.id.login_tv://登录
			Intent j =new Intent(this,LoginNormalActivity.class);
			startActivity(j);
			break;
		case R.id.setting_btn:
			Intent set=new Intent(this,SettingActivity.class);
			startActivity(set);
			break;

		// Each order entry opens MyOrderListActivity with a "type" extra of ordersumbit,
		// ordershipping or all, under request code 2.
		case R.id.topay_rl1:
		case R.id.sta_payment://已提交
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {

				Intent ii = new Intent(UserCenterActivity.this,
						MyOrderListActivity.class);
				ii.putExtra("type", "ordersumbit");
				startActivityForResult(ii,2);
			}
			break;
		case R.id.torecieve_rl1:
		case R.id.sta_recieve://待收货
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent jj = new Intent(UserCenterActivity.this,
						MyOrderListActivity.class);
				jj.putExtra("type", "ordershipping");
				startActivityForResult(jj,2);
			}
			break;
		case R.id.all_rl1:
		case R.id.sta_all_order://所有订单
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent kk = new Intent(UserCenterActivity.this,
						MyOrderListActivity.class);
				kk.putExtra("type", "all");
				startActivityForResult(kk,2);
			}
			break;
		// The merchant center opens only for logged-in sellers; for anyone else the tap does
		// nothing.
		case R.id.mj_rl://商家中心
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				if(UserUtil.isSeller(UserCenterActivity.this)){
					Intent mj = new Intent(UserCenterActivity.this,
							SellerMainActivity.class);
					startActivity(mj);	
				}
			}
			break;
		case R.id.pocket_rl://我的余额
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent yu = new Intent(UserCenterActivity.this,
						PropertyActivity.class);
				startActivity(yu);
			}
			break;
		case R.id.mygift_rl://我的礼品
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {

				Intent gg = new Intent(UserCenterActivity.this,
						MyGiftActivity.class);
				gg.putExtra(MyGiftActivity.fromExtraKey, 1);
				startActivity(gg);
			}
			break;
		case R.id.ka_rl://优惠券
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {

				Intent coupons = new Intent(UserCenterActivity.this,
						MyCartCouponsActivity.class);
				startActivityForResult(coupons, 2);
			}
			break;
		case R.id.collect_rl://收藏中心
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent cc = new Intent(UserCenterActivity.this,
						CollectActivity.class);
				startActivity(cc);
			}
			break;
		// The group and pickup entries reuse the order list, adding a "model" extra of vgroup or
		// spick alongside type "all".
		case R.id.my_group_rl://我的拼团
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent tt = new Intent(UserCenterActivity.this,
						MyOrderListActivity.class);
				tt.putExtra("model", "vgroup");
				tt.putExtra("type", "all");
				startActivityForResult(tt, 2);
			}
			break;
		case R.id.my_zt_rl://我的自提
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent zz = new Intent(UserCenterActivity.this,
						MyOrderListActivity.class);
				zz.putExtra("model", "spick");
				zz.putExtra("type", "all");
				startActivityForResult(zz, 2);
			}
			break;
		case R.id.huiyuan_rl://会员俱乐部
			if (MainActivity.checkLoggedIn(UserCenterActivity.this)) {
				Intent hy=new Intent(this, ClubMainActivity.class);
				startActivity(hy);
			}
			break;
		// Parking, recommend, customer service, feedback and about open without any login check.
		case R.id.parking_rl:
			startActivity(new Intent(this, ParkingEnterActivity.class));
			break;
		case R.id.tuijian_rl://推荐有礼
			// The null listener leaves the dialog's button without a custom action.
			DialogHelper.showDialog(this, "提示", "即将到来，敬请期待~", "确定", null);
			break;
		case R.id.kefu_rl://在线客服
			// Opens the web chat page in WebViewActivity with a title and zoom turned off.
			Intent ke=new Intent(this, WebViewActivity.class);
			ke.putExtra("url", "http://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&enterurl=APP%E5%92%A8%E8%AF%A2");
			ke.putExtra("title", "客服");
			ke.putExtra("iszoom", false);
			startActivity(ke);
			break;
		case R.id.feedback_rl://意见反馈
			Intent fe=new Intent(this, FeedbackActivity.class);
			startActivity(fe);
			break;
		case R.id.about_rl://关于我们
			Intent about=new Intent(this, WebViewActivity.class);
			// Shows a page bundled in the app's assets.
			about.putExtra("url", "file:///android_asset/aboutus.html");
			about.putExtra("title", "关于我们");
			startActivity(about);
			break;
		}
	}

	/**
	 * Set in onCreate because inside the anonymous listener below, this refers to the listener
	 * rather than the activity.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_usercenter);

		// This must follow setContentView, because findViewById searches the layout set there.
		safeParkingRl = (RelativeLayout) findViewById(R.id.safe_rlparking);
		safeParkingRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,
						SignleGetCopuponActivity.class));
			}
		});
		// Injection must come after setContentView and before infoRl1 is used in the lines below.
		ViewUtils.inject(this);

		loadingDialog = new DialogHelper(this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoRl1
				.getLayoutParams();
		// Height is screen width × 364 / 640, truncated to an int; for example, a 1080 px wide
		// screen gives 614.25, so 614 px.
		params.height = (int) (DisplayUtil.getScreenWidth(UserCenterActivity.this)
				* 364f / 640f);
		infoRl1.setLayoutParams(params);

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image_pre) // resource or
																// drawable
				.showImageForEmptyUri(R.drawable.head_image_pre) // resource or
																	// drawable
				.showImageOnFail(R.drawable.head_image_pre) // resource or
															// drawable
				.cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(true).build();
		
		
		// The union VIP entry shows only for logged-in users at level 1; level 0 and logged-out
		// users hide it, and any other level keeps the layout's default.
		if(UserUtil.isLoggedIn(this)){
			if(UserUtil.getUnionVipLevel(this)==0){
				findViewById(R.id.union_vip).setVisibility(View.GONE);
			}else if(UserUtil.getUnionVipLevel(this)==1){
				findViewById(R.id.union_vip).setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.union_vip).setVisibility(View.GONE);
		}
		findViewById(R.id.union_vip).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Constructing UnionVipPopup shows the popup right away, so the new object needs
				// no further handling.
				new UnionVipPopup(UserCenterActivity.this);
				
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes false on pause, while onWindowFocusChanged passes the current focus flag to the
		// same helper.
		ParkingUiHelper.updateFloatingEntry(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume and also on the direct calls from autoLogin, so login state and
		// server data are refreshed every time.
		refreshLoginState(UserUtil.isLoggedIn(UserCenterActivity.this));
		if (UserUtil.isSeller(this)) {
			mjRl.setVisibility(View.VISIBLE);
		} else {
			mjRl.setVisibility(View.GONE);
		}
		// Both branches of this first block make the parking views visible when safeParkingRl
		// exists.
		if ((App.isFirstLaunch) && (null != safeParkingRl)) {
			safeParkingRl.setVisibility(View.VISIBLE);
			findViewById(R.id.safe_rlparking11).setVisibility(View.VISIBLE);
		} else {
			if (null != safeParkingRl) {
				safeParkingRl.setVisibility(View.VISIBLE);
				findViewById(R.id.safe_rlparking11).setVisibility(View.VISIBLE);
			}
		}
		// This block sets the final state: both parking views stay visible only while App.isPaused
		// is true and are hidden otherwise.
		if ((App.isPaused) && (null != safeParkingRl)) {
			safeParkingRl.setVisibility(View.VISIBLE);
			findViewById(R.id.safe_rlparking11).setVisibility(View.VISIBLE);
		} else {
			if (null != safeParkingRl) {
				findViewById(R.id.safe_rlparking11).setVisibility(View.GONE);
				safeParkingRl.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Tells the parking helper whether this window now has focus.
		ParkingUiHelper.updateFloatingEntry(this, hasFocus);
	}

}
