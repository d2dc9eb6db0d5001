/*
 * Shows one carousel image for a list entry. onCreate configures the BitmapUtils returned by
 * App.getDiskBitmapUtils() and builds a display config. onCreateView inflates the layout and
 * routes image clicks to the listener together with the entity. onActivityCreated then starts
 * loading the entity's image URL into the ImageView, and load callbacks show or hide the progress
 * bar. It depends on the fragment lifecycle running onCreate, onCreateView and onActivityCreated
 * in that order, because the load uses the helper, the config and both views those earlier steps
 * set.
 */
package com.privomex.gangwanapp.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.ImagesVPBaseEntity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 商户列表的轮播图fragment
 *
 */
public class AdvImageFragment extends Fragment {

	private ImageView imageView;
	private ProgressBar progressBar;
	private ImagesVewPager.ImageClickListener listener;
	private ImagesVPBaseEntity entity;
	
	public AdvImageFragment() {
		super();
	}
	
	/**
	 * Only stores its arguments. A fragment built through the no-argument constructor keeps a null
	 * entity and listener, so it loads nothing and ignores clicks.
	 */
	public AdvImageFragment(ImagesVPBaseEntity entity, ImagesVewPager.ImageClickListener listener) {
		super();
		this.listener = listener;
		this.entity = entity;
	}

	public ImagesVewPager.ImageClickListener getListener() {
		return listener;
	}

	public void setListener(ImagesVewPager.ImageClickListener listener) {
		this.listener = listener;
	}

	private BitmapUtils bitmapUtils;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no entity there is no URL, so the ImageView keeps whatever the layout gives it and
		// the spinner is left as the layout sets it.
		if (entity != null) {
			BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					super.onLoadCompleted(container, uri, bitmap, config, from);
					// super has already put the bitmap into the view, so the spinner can be
					// hidden.
					progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					super.onLoadFailed(container, uri, drawable);
					progressBar.setVisibility(View.GONE);
					// This runs after super handles the failure drawable, so empty_photo is what
					// the view finally shows.
					imageView.setImageResource(R.drawable.empty_photo);
				}
				
				@Override
				public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
					super.onLoadStarted(container, uri, config);
					progressBar.setVisibility(View.VISIBLE);
				}
			};
			bitmapUtils.display(imageView, entity.getImgUrl(), displayConfig, callback);
		}
	}
	
	private BitmapDisplayConfig displayConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is fetched from App only the first time; the calls below then configure that
		// same object.
		if (bitmapUtils == null) {
			bitmapUtils = App.getDiskBitmapUtils();
		}
		bitmapUtils.configDefaultLoadingImage(R.drawable.empty_pic);  //载入图片前的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.empty_pic); //载入图片失败后的图片
		
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			
		// The in-memory bitmap cache is turned off from API 21 and kept on below it; the disk
		// cache stays on in both cases.
		if (Build.VERSION.SDK_INT >= 21) {
		    bitmapUtils.configMemoryCacheEnabled(false);
		} else {
		    bitmapUtils.configMemoryCacheEnabled(true);
		}	
		bitmapUtils.configDiskCacheEnabled(true);
		
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// Decoded bitmaps are capped at the screen size. getActivity() is usable here because
		// onCreate runs after the fragment is attached.
		displayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity().getApplicationContext()));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View fragmentView = inflater.inflate(R.layout.mer_list_adv_vp_fragment, container,  false);

		imageView = (ImageView)fragmentView.findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) { //置入点击回调
					// The click hands back this fragment's entity, so the listener can tell which
					// slide was tapped.
					listener.onImageClick(entity);
				}
			}
		});
		progressBar = (ProgressBar)fragmentView.findViewById(R.id.loading);
		
		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
