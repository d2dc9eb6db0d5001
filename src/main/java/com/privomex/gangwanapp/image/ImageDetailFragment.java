/*
 * One page of a full-screen image viewer. newInstance stores the URL in the fragment arguments so
 * it survives recreation, and onCreateView builds a frame with a zoomable image and a centred
 * spinner. Universal Image Loader fills the image: on success the spinner hides and the
 * PhotoViewAttacher is updated, and on failure only the spinner hides. Tapping the photo finishes
 * the host activity.
 */
package com.privomex.gangwanapp.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图查看的一页：加载url的图片，可缩放，单击关闭查看页
 */
public class ImageDetailFragment extends Fragment {
	private static final String URL_KEY = "url";
	private PhotoViewAttacher attacher;

	public static Fragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(URL_KEY, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		final ImageView imageView = new ImageView(getActivity());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the image fills the frame and the spinner
		// sits over its centre.
		root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
		final ProgressBar loading = new ProgressBar(getActivity());
		root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		attacher = new PhotoViewAttacher(imageView);
		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Guards against the fragment being detached when the tap arrives.
				if (getActivity() != null)
					getActivity().finish();
			}
		});
		String url = getArguments() == null ? null : getArguments().getString(URL_KEY);
		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
				loading.setVisibility(View.GONE);
				// Lets the attacher recompute its scaling for the newly loaded drawable.
				attacher.update();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loading.setVisibility(View.GONE);
			}
		});
		return root;
	}
}
