/*
 * Shows favorite specials in a list, where a row can be removed or opened to its detail screen.
 * Each onResume empties favorites and posts to the favorites list URL. A successful reply is
 * parsed into FavoriteSpecialShopEntity objects, appended, and handed to FavoriteSpecialAdapter,
 * and the tab title then shows the count. The favorites list is shared state: the adapter, the row
 * click handler, the countdown views and removeFavorite all read or change this one instance. Rows
 * whose specialSurplus is positive show a countdown and a normal image, and the rest show a
 * grayscale image and a sale reminder.
 */
package com.privomex.gangwanapp.Collect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.entity.FavoriteSpecialShopEntity;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;
import com.privomex.gangwanapp.todaynew.TGSpecialDetail;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.BannerUtils;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.view.TimeViewFa;
import com.privomex.parking.ParkingHelper;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.SgLog;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own row-click listener, which onCreateView attaches to the list.
 */
public class FavoriteSpecialFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Set by the one-argument constructor and again in onCreate, so with the no-argument
	 * constructor it stays null until onCreate runs; getView inflates rows with it and
	 * removeFavorite shows toasts with it.
	 */
	private Context context;

	/**
	 * Filled only by loadFavorites and emptied by onResume and by successful removals; the adapter
	 * and each TimeViewFa row read this same instance, so it is changed in place rather than
	 * replaced.
	 */
	private List<FavoriteSpecialShopEntity> favorites = new ArrayList<FavoriteSpecialShopEntity>();
	private ListView listView;

	private CollectActivity collectActivity;

	private BaseAdapter adapter;

	private BitmapUtils bitmapUtils;

	/**
	 * Used when the system recreates the fragment; onCreate then fills the fields the other
	 * constructor would have set.
	 */
	public FavoriteSpecialFragment() {

	}

	private DisplayImageOptions imageOptions;

	private DisplayImageOptions processedImageOptions;

	/**
	 * context must be a CollectActivity.
	 */
	public FavoriteSpecialFragment(Context context) {
		this.context = context;
		collectActivity = (CollectActivity) context;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read again from the host so both constructors end in the same state; the cast throws
		// ClassCastException if the host is not a CollectActivity.
		context = getActivity();
		collectActivity = (CollectActivity) getActivity();
		bitmapUtils = new BitmapUtils(collectActivity);
	}

	// Built for either constructor: normal for specials still on sale and grayscale for ended ones.
	{
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_pic) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.empty_pic) // resource or
															// drawable
				.showImageOnFail(R.drawable.empty_pic) // resource or drawable
				.cacheOnDisk(true).cacheInMemory(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		processedImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_pic) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.empty_pic) // resource or
															// drawable
				.showImageOnFail(R.drawable.empty_pic) // resource or drawable
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						// A null decode result is replaced by the placeholder resource, and any
						// real bitmap is turned grayscale through ParkingUiHelper.
						if (null == bitmap) {
							return BitmapFactory.decodeResource(
									getActivity().getResources(),
									R.drawable.empty_pic);
						} else {
							return ParkingUiHelper.toGrayscale(bitmap);
						}
					}
				}).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(500)).build();

	}

	/**
	 * Asks for confirmation, then posts favorite_id with type "2". On success the entry with that
	 * favorite_id is removed from favorites, wherever a reload has put it since the row was bound.
	 */
	private void removeFavorite(final long favoriteId, final int position) {
		SgLog.debugWithPrefix("removeCollect id " + favoriteId);
		DialogHelper.showConfirmDialog(getActivity(), "提示", "你确定要取消收藏吗?", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 构造请求
						RequestBody requestBody = new FormEncodingBuilder()
								.add("favorite_id", "" + favoriteId)
								.add("type", "2").build();
						// The request only starts after the user taps the confirm button; the
						// cancel button has no listener and does nothing.
						HttpUtil.doPostAsync(collectActivity,
								ApiUrls.REMOVE_FAVORITE_SPECIAL_URL,
								requestBody, new App.ResultCallback() {
									// A network failure is ignored, so the row stays and no
									// message is shown.
									@Override
									public void onRequestFailed(Request request,
											IOException e) {

									}

									@Override
									public void onResponse2(String response) {
										SgLog.debugWithPrefix("favorite_id list "
												+ response);
										JSONObject jo = JSON.parseObject(response);
										// 返回结果查询，0表示成功， -1表示失败
										int result = jo.getIntValue("result");
										if (result == 0) {
											// Walks backwards so that removing index i does not
											// shift entries still to be checked; every entry with
											// a matching id is dropped, duplicates included.
											for (int i = favorites.size() - 1; i >= 0; i--) {
												if (favorites.get(i).getFavorite_id() == favoriteId) {
													favorites.remove(i);
												}
											}
											// refresh notifies the adapter and rewrites the tab
											// count even when the list has become empty, e.g.
											// removing the only favorite gives 品牌(0).
											refresh();
										} else if (result == -1) {
											// Only -1 shows the server's msg; any other non-zero
											// result is silently ignored.
											Toast.makeText(context,
													jo.getString("msg"),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

					}

				}, "取消", null);
	}

	/**
	 * Creates the adapter on the first load and attaches it to the list each time; the title is
	 * only rewritten when at least one favorite arrived, so an empty reply leaves the previous
	 * count on the tab.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new FavoriteSpecialAdapter();
		}

		if (favorites.size() > 0) {
			updateTitle();
		}

		listView.setAdapter(adapter);
	}

	private void updateTitle() {
		// Tab 0 of the host's strip belongs to this list, e.g. three favorites read 品牌(3).
		collectActivity.getTabStrip().setTitle(0, "品牌(" + favorites.size() + ")");
	}

	/**
	 * Posts an empty form body; a result of 0 appends favoriteGoodsList to favorites, so callers
	 * must clear the list first, as onResume does, or entries would be stacked twice. Failures and
	 * other results leave the list unchanged.
	 */
	private void loadFavorites() {
		// 构造请求
		RequestBody requestBody = new FormEncodingBuilder().build();
		HttpUtil.doPostAsync(collectActivity, ApiUrls.FAVORITE_SPECIAL_LIST_URL,
				requestBody, new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
					}

					@Override
					public void onResponse2(String response) {

						Log.d("gww", "response == " + response);

						JSONObject jo = JSON.parseObject(response);
						// 返回结果查询，0表示成功， -1表示失败
						int result = jo.getIntValue("result");
						if (result == 0) {
							SgLog.debugWithPrefix("favorite_id list " + response);
							JSONArray array = jo.getJSONArray("favoriteGoodsList");
							for (int i = 0; i < array.size(); i++) {
								// Each element is turned back into a JSON string and parsed again
								// so its fields map onto FavoriteSpecialShopEntity.
								FavoriteSpecialShopEntity special = JSON.parseObject(
										array.getJSONObject(i).toJSONString(),
										FavoriteSpecialShopEntity.class);
								favorites.add(special);
							}
							refreshList();
						}

					}
				});
	}

	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.specialbuy_fragment, container,
				false);
		listView = (ListView) view.findViewById(R.id._listview);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only specials with time left open; templateType groupBuy opens TGSpecialDetail, default
		// opens NorSpecialDetail, and any other type does nothing. The special's id is passed as
		// the string extra sid.
		FavoriteSpecialShopEntity special = favorites.get(position);
		if(null!=special&&special.getSpecialSurplus()>0)
		{
			String type=special.getTemplateType();
			
			
			Log.d("gww", "type11 == "+type);
			if(type.equals("groupBuy"))
			{
				Intent intent= new Intent(getActivity(),TGSpecialDetail.class);
				intent.putExtra("sid", special.getSpecialID()+"");
				startActivity(intent);
			}else if(type.equals("default"))
			{
				Intent intent= new Intent(getActivity(),NorSpecialDetail.class);
				intent.putExtra("sid", special.getSpecialID()+"");
				startActivity(intent);
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Emptied and redrawn before reloading, so no stale rows show while the request runs and
		// the appended reply is not added on top of the previous one.
		favorites.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		loadFavorites();
	}

	/**
	 * Binds one favorite per row from the fragment's favorites list; getItem and getItemId both
	 * just return the position.
	 */
	public class FavoriteSpecialAdapter extends BaseAdapter {
		private RelativeLayout.LayoutParams imageParams = null;

		/**
		 * Overwritten in the constructor with the real width, which scales every row image.
		 */
		private int screenWidth = 720;// 屏幕宽设置默认值 720

		public FavoriteSpecialAdapter() {
			screenWidth = DisplayUtil.getScreenWidth(getActivity());
			// Default image height keeps the design item's proportions at this screen width;
			// multiplying before dividing loses less to integer truncation.
			int imageHeight = screenWidth * TodayNewFragment.designItemHeight
					/ TodayNewFragment.designWidth;
			imageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageParams.height = imageHeight;
		}

		@Override
		public int getCount() {
			return favorites.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final FavoriteSpecialHolder holder;
			// Rows are recycled, so views are looked up once per inflated row, and each branch
			// below sets visibility both ways so no state leaks from an earlier item.
			if (convertView == null) {
				holder = new FavoriteSpecialHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.special_buy_fragment, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
				holder.tipView = (TextView) convertView
						.findViewById(R.id.img_tip);
				holder.tipLayout = (RelativeLayout) convertView
						.findViewById(R.id.img_tip_rl);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.special_name);
				holder.discountView = (TextView) convertView
						.findViewById(R.id.zheshutv);
				holder.countdownView = (TimeViewFa) convertView
						.findViewById(R.id.limittiem_tv);
				holder.deleteLayout = (RelativeLayout) convertView
						.findViewById(R.id.delete_layout);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.edite_delete);
				holder.reminderView = (TextView) convertView.findViewById(R.id.tixing_tv);
				convertView.setTag(holder);
			} else {
				holder = (FavoriteSpecialHolder) convertView.getTag();
			}

			final FavoriteSpecialShopEntity special = favorites.get(position);

			// The sale tip is shown only for a non-empty description.
			if (special.getSaleDescription() != null
					&& !special.getSaleDescription().equals("")) {
				holder.tipLayout.setVisibility(View.VISIBLE);
				holder.tipView.setText(special.getSaleDescription());
			} else {
				holder.tipLayout.setVisibility(View.GONE);
			}
			holder.nameView.setText(special.getSpecialName());
			if (!TextUtils.isEmpty(special.getMinDiscount())) {
				holder.discountView.setText(special.getMinDiscount() + "折起");
				holder.discountView.setVisibility(View.VISIBLE);
			} else {
				holder.discountView.setVisibility(View.GONE);
			}

			// Captured at bind time; removal finds the entry by this id, not by position.
			final long favoriteId = special.getFavorite_id();
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeFavorite(favoriteId, position);
				}
			});

			// With both image dimensions known, the height follows the image's aspect ratio, e.g.
			// a screen width of 1080 and a 750×400 image give 1080*400/750 = 576. Otherwise fresh
			// params with the default size are applied, so a height set for an earlier item on a
			// recycled row does not stick.
			if (special.getShowsImage_w() > 0 && special.getShowsImage_h() > 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
				lp.height = screenWidth * special.getShowsImage_h()
						/ special.getShowsImage_w();
				holder.icon.setLayoutParams(lp);
			} else {
				holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(imageParams.width, imageParams.height));
			}

			final ImageView icon = holder.icon;
			// A positive specialSurplus means still on sale: countdown, normal image and banner;
			// otherwise the reminder and grayscale image show instead.
			if (special.getSpecialSurplus() > 0) {
				holder.countdownView.setVisibility(View.VISIBLE);
				holder.reminderView.setVisibility(View.GONE);
				holder.countdownView.setPosition(position);
				holder.countdownView.setDatas(favorites);
				// Multiplying by 1000L makes the product a long, so a large surplus cannot
				// overflow int, e.g. 7200 becomes 7200000.
				holder.countdownView.setText("剩"
						+ TimeUtils.formatDurationMinutes(special
								.getSpecialSurplus() * 1000L));
				ImageLoader.getInstance().displayImage(
						special.getShowsImagePath(), holder.icon,
						imageOptions, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
				
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								
							}
				
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								// Stretches the loaded image to fill the height sized above.
								icon.setScaleType(ImageView.ScaleType.FIT_XY);
							}
				
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
				
				BannerUtils.setupBanner(getActivity(), convertView.findViewById(R.id.banner));
			} else {
				// Hidden here because a recycled row may still carry a banner set up in the
				// on-sale branch.
				convertView.findViewById(R.id.banner).setVisibility(View.GONE);

				holder.countdownView.setVisibility(View.GONE);
				holder.reminderView.setVisibility(View.VISIBLE);
				final TextView reminder = holder.reminderView;
				// An isNotice of "0" shows a bell with the text 开售提醒我 and opens the bind dialog on
				// tap; any other value clears icon and text and, after a login check, calls
				// ParkingHelper.showNotifySetSuccess.
				if("0".equals(special.getIsNotice())){
					
					Drawable d=getResources().getDrawable(R.drawable.list_bell);
					// setCompoundDrawables draws nothing without bounds, so they are set to the
					// drawable's minimum size first.
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					reminder.setCompoundDrawables(d, null, null, null);
					reminder.setText("下次开售提醒");
					
					reminder.setText("开售提醒我");
					// The listener is replaced on every bind so a recycled row never acts for an
					// earlier special.
					reminder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ParkingHelper.showBindDialog(getActivity(), ""+special.getSpecialID(), reminder, "开售提醒我");
						}
					});
					
				}else{
					reminder.setCompoundDrawables(null, null, null, null);
					reminder.setText("");
					reminder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(MainActivity.checkLoggedIn(FavoriteSpecialFragment.this.getActivity())){
								ParkingHelper.showNotifySetSuccess(getActivity(), ""+special.getSpecialID(), reminder, "开售提醒我");
							}
						}
					});
				}

				ImageLoader.getInstance().displayImage(
						special.getShowsImagePath(), holder.icon,
						processedImageOptions,new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
				
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								
							}
				
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								icon.setScaleType(ImageView.ScaleType.FIT_XY);
							}
				
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
			}

			return convertView;
		}

	}

	class FavoriteSpecialHolder {
		ImageView icon;
		TextView tipView;
		RelativeLayout tipLayout;
		TextView nameView;
		TextView discountView;
		TimeViewFa countdownView;
		RelativeLayout deleteLayout;
		ImageView deleteButton;
		TextView reminderView;
	}
}
