/*
 * Mutable global statics: MapView.onSizeChanged overwrites the view size, and its floor snapshot
 * reads it as bitmap size.
 */
package com.jalbemex.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图常量
 */
public class Constants {

	/**
	 * 标注名称到assets中图标文件名的映射(替换图标标注).
	 */
	public static Map<String, String> LOGO_MAP = new HashMap<String, String>();

	/**
	 * 楼层截图的宽(视图短边)与高(视图长边), 像素. MapView在尺寸变化时更新.
	 */
	public static int VIEWWIDTH = 720;
	public static int VIEWHIGHT = 1280;
}
