package com.amap.api.delegate;

import com.amap.api.maps2d.model.LatLngBounds;

/**
 * 覆盖物所在的地图，由使用者提供。
 * 经纬度点（GeoPoint）以微度为单位：x 为经度 ×1e6，y 为纬度 ×1e6；
 * DoublePoint 的 x 为经度，y 为纬度。
 */
public interface MapContext {

	/**
	 * 请求重绘地图。
	 */
	void invalidate();

	/**
	 * 移除指定 id 的覆盖物。
	 */
	void removeOverlay(String id);

	/**
	 * 当前可见范围，未知时返回 null。
	 */
	LatLngBounds getVisibleBounds();

	MapProjection getMapProjection();

	int getMapWidth();

	int getMapHeight();

	/**
	 * 经纬度转成微度点。
	 */
	void latLngToGeoPoint(double latitude, double longitude, PixelPoint out);

	/**
	 * 微度点转成经纬度。
	 */
	void geoPointToLatLng(int x, int y, DoublePoint out);

	/**
	 * 经纬度转成屏幕像素坐标。
	 */
	void latLngToScreen(double latitude, double longitude, PixelPoint out);

	/**
	 * 屏幕像素坐标转成经纬度。
	 */
	void screenToLatLng(int x, int y, DoublePoint out);

	/**
	 * 经纬度转成地图平面坐标。
	 */
	void latLngToMapPoint(double latitude, double longitude, DoublePoint out);
}
