/*
 * Connects page script to the image viewer. It turns a comma-separated URL string and a position
 * into an Intent for ImagesViewerActivity, which it starts from the stored Context.
 */
package com.privomex.gangwanapp.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.privomex.gangwanapp.image.ImagesViewerActivity;

import java.util.ArrayList;

/**
 * js交互类
 */
public class JSInterface {
	
	private Context context;
	
	public JSInterface(Context context) {
		this.context = context;
	}

	/**
	 * Callable from JavaScript once this object is added to a WebView. For example, "a.jpg,b.jpg"
	 * with "1" opens two URLs at index 1. Any exception, such as one from a non-numeric position
	 * or from a Context that is not an Activity, is caught and ignored.
	 */
	@JavascriptInterface
	public void openImage(String imgurls, String position) {
		try{
			ArrayList<String> imageUrls = new ArrayList<String>();
			String[] imgurlarr = imgurls.split(",");
			for (String imgurl : imgurlarr) {
				imageUrls.add(imgurl);
			}
			Intent intent = new Intent(context,ImagesViewerActivity.class);
			intent.putStringArrayListExtra("image_urls", imageUrls);
			intent.putExtra("image_index", Integer.valueOf(position));
			((Activity)context).startActivity(intent);
		}catch (Exception e) {
		}
	       
	}
	
}
