/*
 * Logs caught exceptions under one tag, and tests whether a LatLng lies inside a polygon by ray
 * casting.
 */
package com.amap.api.delegate;

import android.util.Log;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

/**
 * 日志与几何工具。
 */
class LogUtil {
	private static final String TAG = "AMapDelegate";

	/**
	 * 记录在 className.methodName 中捕获的异常。
	 */
	static void logException(Throwable throwable, String className, String methodName) {
		Log.e(TAG, className + "." + methodName, throwable);
	}

	/**
	 * 判断点是否在多边形内（射线法，经度为 x，纬度为 y）。
	 * 多边形自动闭合，少于 3 个顶点时返回 false。
	 */
	static boolean isPointInPolygon(LatLng point, List<LatLng> polygon) {
		if (point == null || polygon == null || polygon.size() < 3) {
			return false;
		}
		double x = point.longitude;
		double y = point.latitude;
		boolean inside = false;
		int n = polygon.size();
		// j trails i, so each (j, i) pair is an edge, including the closing edge from the last
		// vertex to the first.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			LatLng a = polygon.get(i);
			LatLng b = polygon.get(j);
			// 向右的水平射线与边 a-b 相交一次，内外翻转一次
			if ((a.latitude > y) != (b.latitude > y)
					&& x < (b.longitude - a.longitude) * (y - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
				// Horizontal edges fail the first test, so the division in the second test is
				// never reached with a zero denominator.
				inside = !inside;
			}
		}
		return inside;
	}
}
