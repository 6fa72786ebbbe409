package com.amap.api.delegate;

/**
 * 浮点坐标点；表示经纬度时 x 为经度，y 为纬度。
 */
public class DoublePoint {
	public double x;
	public double y;
}
