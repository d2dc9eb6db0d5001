/*
 * Bottom menu bar that opens the user center, collection and cart screens and shows a cart count
 * badge plus a limited-time countdown label. Each onResume fetches cart data asynchronously, and
 * the reply feeds updateCartNum and updateLimitTimer, which may start a java.util.Timer. Every
 * tick posts message 0 to countdownHandler, which redraws the label and lowers remainingTime by
 * refreshInterval until the value drops below zero and the timer is cancelled.
 */
package com.privomex.gangwanapp.todaynew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.cart.ShoppingCartActivity;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.Collect.CollectActivity;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.usercenter.UserCenterActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainBottomMenuFrament extends Fragment implements
		View.OnClickListener {
	@ViewInject(R.id.percenter_menu)
	private ImageButton percenterMenuButton;
	@ViewInject(R.id.fa_menu)
	private ImageButton faMenuButton;
	@ViewInject(R.id.cart_menu)
	private ImageView cartMenuIcon;
	private TextView cartNumText, cartLimitText;
	private RelativeLayout cartLayout;

	private Timer countdownTimer;
	/**
	 * Countdown value that the handler reads as milliseconds; each tick lowers it by
	 * refreshInterval.
	 */
	private long remainingTime = 0;
	int refreshInterval = 100;
	/**
	 * Keeps the scale animation from being reattached on every tick while under five minutes.
	 */
	boolean animationRunning = false;

	@Override
	@OnClick({ R.id.percenter_menu, R.id.fa_menu, R.id.cart_menu })
	public void onClick(View v) {
		// cart_rl is not in the annotation; it reaches here through the listener set in
		// onCreateView.
		switch (v.getId()) {
		case R.id.fa_menu:
			if (MainActivity.checkLoggedIn(getActivity()))
				startActivityForResult(new Intent(getActivity(),
						CollectActivity.class), 0);
			break;
		case R.id.percenter_menu:
			startActivity(new Intent(getActivity(), UserCenterActivity.class));
			break;
		case R.id.cart_menu:
		case R.id.cart_rl:
			startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
			break;
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_main_bottom_menu, null);
		percenterMenuButton = (ImageButton) rootView
				.findViewById(R.id.percenter_menu);
		faMenuButton = (ImageButton) rootView.findViewById(R.id.fa_menu);
		cartMenuIcon = (ImageView) rootView.findViewById(R.id.cart_menu);
		cartLayout = (RelativeLayout) rootView.findViewById(R.id.cart_rl);
		cartNumText = (TextView) rootView.findViewById(R.id.cartnum_tv);
		cartLimitText = (TextView) rootView.findViewById(R.id.cart_limittv);

		percenterMenuButton.setOnClickListener(this);
		faMenuButton.setOnClickListener(this);
		cartMenuIcon.setOnClickListener(this);
		cartLayout.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			// Ticks queued before cancel would still run and touch the views, so pending what-0
			// messages are dropped as well.
			countdownHandler.removeMessages(0);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		loadCartNum();
		super.onResume();
	}

	private void loadCartNum() {
		HttpUtil.doGetAsync(getActivity(),
				ApiUrls.CART_TOTAL_NUM_URL, new HashMap<String, String>(),
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request arg0, IOException arg1) {
						// The reply is asynchronous, so the fragment may already be detached and
						// have no activity for the toast.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(),
								"",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse2(String response) {
						Log.d("", "getCartNum response== " + response);
						// Any parse error or missing field is swallowed, leaving the badge and
						// countdown unchanged.
						try {
							JSONObject json = JSON.parseObject(response);
							updateCartNum(json.getString("total_num"));
							updateLimitTimer(json);
						} catch (Exception e) {
						}
					}

				});
	}

	/**
	 * 限时倒计时
	 * 
	 * @param object
	 */
	private void updateLimitTimer(JSONObject object) {
		cartLimitText.setVisibility(View.GONE);
		try {
			int flag = object.getIntValue("hasSpecialEventGoods");
			if (flag == 1) {
				cartLimitText.setVisibility(View.VISIBLE);
				// Both values are scaled by 100. Example: invalidTime 30 and doTime 27 give 300;
				// at 100 per tick the label shows 300, 200, 100 and 0, and the fifth tick finds
				// -100 and hides it.
				long invalidTime = object.getLongValue("invalidTime") * 100;
				long doTime = object.getLongValue("doTime") * 100;
				if (invalidTime > doTime) {
					remainingTime = invalidTime - doTime;
					// A countdown from an earlier onResume is cancelled so that two timers never
					// lower the same remainingTime.
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					countdownTimer = new Timer();
					countdownTimer.schedule(new TickTask(), 0, refreshInterval);
					cartLimitText.setVisibility(View.VISIBLE);
				}

			} else {
				cartLimitText.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

	}

	class TickTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread, so it only posts a message and leaves view changes to
			// the handler.
			countdownHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Built without a Looper argument, so it dispatches on the thread that created the fragment,
	 * not on the Timer's thread.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				if (remainingTime >= 0) {
					// Under five minutes the label uses the tenths format and the scale animation;
					// otherwise it shows minutes with a colon and no animation.
					if (remainingTime / 1000 / 60 < 5) {
						cartLimitText.setText(TimeUtils
								.formatTimeWithTenths(remainingTime));
						if (!animationRunning) {
							animationRunning = true;
							Animation aniScale = AnimationUtils.loadAnimation(
									getActivity(), R.anim.scale);
							cartLimitText.setAnimation(aniScale);
						}

					} else {
						if (animationRunning) {
							cartLimitText.clearAnimation();
							animationRunning = false;
						}
						cartLimitText.setText(TimeUtils
								.formatMinutesColon(remainingTime));
					}
				} else {
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					cartLimitText.setVisibility(View.GONE);
				}
				// Decrementing after display lets 0 show once before the next tick sees a negative
				// value.
				remainingTime = remainingTime - refreshInterval;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 更新购物车数量
	 * 
	 * @param num
	 */
	private void updateCartNum(String num) {
		// Only the exact string "0" hides the badge; any other value, including null, keeps it
		// visible.
		if ("0".equals(num)) {
			cartNumText.setVisibility(View.GONE);
		} else {
			cartNumText.setVisibility(View.VISIBLE);
		}
		cartNumText.setText(num);
	}
}
