/*
 * Shows the member club screen: it fetches the member's profile, then the list of grades, and
 * fills in the name, avatar, current grade, growth points and progress toward the next grade. The
 * two requests are chained. loadGrades is started only from loadUserInfo's success callback,
 * because matching a grade needs the gradeName and growValue that callback sets. The selected
 * grade is also stored in MemberCardConfig, and the grade icon and grade name shown here are read
 * back from it. Tapping the level area passes the loaded grades and growth value to
 * MyGradeActivity; other taps open the help screen, show a QR dialog or close the screen.
 */
package com.privomex.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.entity.ClubGradeEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.CircleImageView;
import com.privomex.usercenter.HangBi_activity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClubMainActivity extends Activity {
	@ViewInject(R.id.name_tv)
	private TextView nameText;
	@ViewInject(R.id.current_gradetv)
	private TextView currentGradeText;
	@ViewInject(R.id.total_goldtv)
	private TextView totalGoldText;
	@ViewInject(R.id.sy_goldtv)
	private TextView remainGoldText;
	@ViewInject(R.id.head_portrait_pic)
	private CircleImageView headPortrait;
	@ViewInject(R.id.head_grade_pic)
	private CircleImageView headGrade;
	@ViewInject(R.id.level_layout)
	private CircleImageView levelImage;
	@ViewInject(R.id.current_goldtv)
	private TextView currentGoldText;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(R.id.qrcode_tip1_rl)
	private RelativeLayout qrcodeTipLayout;
	/**
	 * Filled by loadGrades in the order the server returns. That order matters: the entry after
	 * the user's grade is treated as the next grade, and the last entry as the top grade.
	 */
	private List<ClubGradeEntity> grades;
	/**
	 * Set only when the member-info request succeeds; loadGrades matches grade names against it.
	 */
	private String gradeName;
	private int growValue;
	/**
	 * Kept so the anonymous network callbacks can use the activity as a Context for toasts.
	 */
	private ClubMainActivity activity;
	private BitmapUtils bitmapUtils;
	private Bitmap qrcodeBitmap;
	private DisplayImageOptions imageOptions;
	/**
	 * Stored when the dialog is shown so the close icon's listener can dismiss that same dialog.
	 */
	private Dialog qrcodeDialog;

	/**
	 * The icon comes from the level currently selected in MemberCardConfig, not from the argument,
	 * so setSelectedLevel must run first. Bounds are set to the drawable's minimum size.
	 */
	private Drawable getGradeIcon(String leveName) {
		Drawable gradeIcon = this.getResources().getDrawable(MemberCardConfig.getSelectedCardIcon());
		gradeIcon.setBounds(0, 0, gradeIcon.getMinimumWidth(), gradeIcon.getMinimumHeight());
		return gradeIcon;
	}

	private void openGradeList() {
		Intent intent = new Intent(this, MyGradeActivity.class);
		// ArrayList is Serializable, so the cast holds. If the grade request has not finished yet,
		// the list sent is empty.
		intent.putExtra("list", (Serializable) grades);
		intent.putExtra("exp", growValue);
		startActivity(intent);

	}

	/**
	 * Reads the name from MemberCardConfig, so it shows whatever level was last passed to
	 * setSelectedLevel.
	 */
	private void showGradeName(TextView view) {
		view.setText(MemberCardConfig.getSelectedLevelName());
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * ViewUtils.inject wires this one handler to all four view ids; the switch routes by id.
	 */
	@OnClick({ R.id.back_img, R.id.help, R.id.level_layout, R.id.qrcode_tip1_rl })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.level_layout:
			openGradeList();
			break;
		case R.id.back_img:
			this.finish();
			break;
		case R.id.help:
			startActivity(new Intent(ClubMainActivity.this, HangBi_activity.class));
			break;
		case R.id.qrcode_tip1_rl:
			showQrcodeDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * A new view and dialog are built on every tap. The QR image is set only when qrcodeBitmap is
	 * non-null; otherwise the layout's own image remains.
	 */
	private void showQrcodeDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.club_qrcode_layout, null);
		ImageView closeIcon = (ImageView) view.findViewById(R.id.qrcode_close);
		ImageView qrcodeIcon = (ImageView) view.findViewById(R.id.qrcode_iv);
		if (qrcodeBitmap != null) {
			qrcodeIcon.setImageBitmap(qrcodeBitmap);
		}
		closeIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (qrcodeDialog != null) {
					qrcodeDialog.dismiss();
				}
			}
		});
		// setCancelable(true) also lets back or an outside touch close it; show() returns the
		// dialog, which is kept for the close icon.
		qrcodeDialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		bitmapUtils = new BitmapUtils(this);
		grades = new ArrayList<ClubGradeEntity>();

		// The placeholder image is used while loading, for an empty URI and on failure. Memory and
		// disk caching are both off, so the avatar is fetched again each time.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_image_pre)
				.showImageForEmptyUri(R.drawable.head_image_pre).showImageOnFail(R.drawable.head_image_pre)
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
		setContentView(R.layout.activity_club_main);
		// Must follow setContentView so the annotated fields resolve to views in this layout.
		ViewUtils.inject(this);
		loadUserInfo();
		// Placeholder state, 0 of 100 with "/0" and "0", until the grade callback sets real
		// values.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		totalGoldText.setText("/" + 0);
		currentGoldText.setText("" + 0);

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	private void loadGrades() {
		// An empty form body; no parameters are sent.
		RequestBody body = new FormEncodingBuilder().build();
		HttpUtil.doPostAsync(this, ApiUrls.GRADES_URL, body, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				Toast.makeText(activity, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse2(String string) {
				JSONObject result = JSON.parseObject(string);
				int i = 0;
				// Any result other than 1 is ignored here without a message, unlike loadUserInfo,
				// which shows the server's msg.
				if (result.getIntValue("result") == 1) {
					// Each array element is re-serialized and parsed into a ClubGradeEntity.
					JSONArray array = result.getJSONObject("data").getJSONArray("grades");
					// Cleared first so a repeated load does not append duplicates.
					grades.clear();
					for (i = 0; i < array.size(); i++) {
						ClubGradeEntity grade = JSON.parseObject(((JSONObject) array.get(i)).toJSONString(),
								ClubGradeEntity.class);
						grades.add(grade);
					}
					for (i = 0; i < grades.size(); i++) {

						ClubGradeEntity grade = grades.get(i);
						// Grades are matched by name. If none matches gradeName, the bar and texts
						// keep their placeholder values.
						if (gradeName.equals(grade.getName())) {
							// The bar's maximum is value_to + 1. For example, value_to 999 and
							// growValue 400 give a max of 1000, progress 400, the text "/1000",
							// and 1000 - 400 = 600 points remaining.
							progressBar.setMax(grade.getValue_to() + 1);
							progressBar.setProgress(growValue);
							totalGoldText.setText("/" + (grade.getValue_to() + 1));
							// The last grade in the list has no next grade, so a fixed top-member
							// label replaces the points-remaining text.
							if (i == grades.size() - 1) {
								remainGoldText.setText("至尊会员");
								return;
							} else {
								// Safe because i is not the last index here; the message names
								// this following grade as the target.
								ClubGradeEntity nextGrade = grades.get(i + 1);
								remainGoldText.setText(
										"还差" + (grade.getValue_to() + 1 - growValue) + "点升至" + nextGrade.getName());
							}
							return;
						}
					}
				}
			}
		});
	}

	private void loadUserInfo() {
		RequestBody body = new FormEncodingBuilder().build();
		HttpUtil.doPostAsync(this, ApiUrls.MEMBER_INFO_URL, body, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				Toast.makeText(activity, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse2(String string) {
				JSONObject result = JSON.parseObject(string);
				// On success, user_name is read from the top level and every other field from the
				// nested data object; on failure, the server's msg is toasted.
				if (result.getIntValue("result") == 1) {
					String name = result.getString("user_name");
					nameText.setText(name);
					JSONObject data = result.getJSONObject("data");
					gradeName = data.getString("grade");
					// Must come before showGradeName and getGradeIcon, which both read the
					// selected level back from MemberCardConfig.
					MemberCardConfig.setSelectedLevel(gradeName);
					showGradeName(currentGradeText);
					headGrade.setImageDrawable(getGradeIcon(data.getString("grade")));
					growValue = data.getIntValue("growValue");
					currentGoldText.setText(growValue + "");
					ImageLoader.getInstance().displayImage(data.getString("avator_url"), headPortrait, imageOptions);
					if (data.getIntValue("checkIn") == 1) {
					}
					// Started only here so that gradeName and growValue are already set when the
					// grade list arrives.
					loadGrades();
				} else {
					Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();

				}

			}
		});
	}

	/**
	 * A list adapter using the view-holder pattern; it inflates item views and caches their child
	 * views.
	 */
	class GoodsAdapter extends BaseAdapter {
		private List<Object> items = null;

		public GoodsAdapter(List<Object> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The row id is simply the position.
			return id;
		}

		// 创建每一条的view
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Inflate and look up child views only when no recycled view is given; the holder is
			// stored as the tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClubMainActivity.this).inflate(R.layout.item_nor_speselling_gridview,
						null);
				holder.picture = (ImageView) convertView.findViewById(R.id.goods_pic_img);
				holder.priceText = (TextView) convertView.findViewById(R.id.goods_price_tv);
				holder.oldPriceText = (TextView) convertView.findViewById(R.id.goods_old_price_tv);
				holder.discountText = (TextView) convertView.findViewById(R.id.zheshu_tv);
				holder.nameText = (TextView) convertView.findViewById(R.id.goods_name_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// On each row request, the activity's banner view is shown or hidden according to
			// UserUtil.isBannerShown.
			if (UserUtil.isBannerShown(ClubMainActivity.this)) {
				findViewById(R.id.banner).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.banner).setVisibility(View.GONE);
			}

			return convertView;

		}

		// 条目内的ui的声明
		class ViewHolder {
			ImageView picture;
			TextView priceText;
			TextView oldPriceText;
			TextView discountText;
			TextView nameText;
		}

	}
}
