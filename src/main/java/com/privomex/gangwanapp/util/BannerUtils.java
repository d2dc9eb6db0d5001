/*
 * Shows or hides one banner view according to UserUtil.isBannerShown; when it is shown and is an
 * ImageView, the image from ParkingUiHelper.getCelebrationImage is loaded into it through
 * Universal Image Loader. The init, adjust and load variants all do exactly the same as
 * setupBanner.
 */
package com.privomex.gangwanapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privomex.parking.utils.ParkingUiHelper;

/**
 * 彩蛋横幅：彩蛋开启（UserUtil.isBannerShown）时显示并加载彩蛋图片，否则隐藏
 */
public class BannerUtils {

	public static void setupBanner(Context context, View banner) {
		if (banner == null)
			return;
		if (UserUtil.isBannerShown(context)) {
			banner.setVisibility(View.VISIBLE);
			String image = ParkingUiHelper.getCelebrationImage();
			// A banner that is not an ImageView, or an empty image address, is only made visible
			// and keeps whatever content it already has.
			if (banner instanceof ImageView && !TextUtils.isEmpty(image))
				ImageLoader.getInstance().displayImage(image, (ImageView) banner);
		} else {
			banner.setVisibility(View.GONE);
		}
	}

	public static void initBanner(Context context, View banner) {
		setupBanner(context, banner);
	}

	public static void adjustBanner(Context context, View banner) {
		setupBanner(context, banner);
	}

	public static void loadBanner(Context context, View banner) {
		setupBanner(context, banner);
	}
}
