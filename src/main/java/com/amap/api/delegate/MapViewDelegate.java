/*
 * View-side callbacks supplied by the caller: redraw posting, the projection, UI settings, width
 * and the scale bar's position.
 */
package com.amap.api.delegate;

import android.graphics.Point;
import android.os.RemoteException;

import com.amap.api.maps2d.UiSettings;

/**
 * 地图视图，由使用者提供；传给文字覆盖物的 MapContext 也必须实现它。
 */
public interface MapViewDelegate {

	void postInvalidate();

	MapProjection getMapProjection();

	UiSettings getUiSettings() throws RemoteException;

	int getWidth();

	/**
	 * 比例尺左下角在屏幕上的位置。
	 */
	Point getScaleViewPoint();
}
