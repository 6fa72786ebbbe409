/*
 * Mutable integer pair, filled in place by MapContext conversions.
 */
package com.amap.api.delegate;

/**
 * 整数坐标点。
 */
public class PixelPoint {
	public int x;
	public int y;
}
