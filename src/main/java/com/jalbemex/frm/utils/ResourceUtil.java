/*
 * Looks up a drawable by its resource name in the calling app's package through
 * Resources.getIdentifier.
 */
package com.jalbemex.frm.utils;

import android.content.Context;

public class ResourceUtil {

	/**
	 * 按名称查找应用的drawable资源ID, 找不到时为0.
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
