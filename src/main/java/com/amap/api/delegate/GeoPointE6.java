/*
 * Immutable latitude and longitude in millionths of a degree; e.g. 39.9085° is stored as 39908500.
 */
package com.amap.api.delegate;

/**
 * 以微度（度 ×1e6）表示的经纬度点。
 */
public class GeoPointE6 {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPointE6(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
