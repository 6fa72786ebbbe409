package com.amap.api.delegate;

import android.graphics.Point;

/**
 * 地图投影：微度点到屏幕像素。
 */
public interface MapProjection {

	/**
	 * 把 geoPoint 转成屏幕像素写入 out 并返回它。
	 */
	Point toPixels(GeoPointE6 geoPoint, Point out);
}
