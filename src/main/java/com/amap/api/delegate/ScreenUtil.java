package com.amap.api.delegate;

import android.content.res.Resources;

/**
 * 屏幕参数。
 */
class ScreenUtil {
	/**
	 * 屏幕密度（dp 到像素的倍数）。
	 */
	static float scale = Resources.getSystem().getDisplayMetrics().density;
}
