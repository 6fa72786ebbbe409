package com.amap.api.delegate;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.VisibleRegion;

/**
 * 屏幕坐标与经纬度之间的转换。
 */
interface ProjectionDelegate {

	LatLng fromScreenLocation(Point point) throws RemoteException;

	Point toScreenLocation(LatLng latlng) throws RemoteException;

	PointF toMapLocation(LatLng latlng) throws RemoteException;

	VisibleRegion getVisibleRegion() throws RemoteException;
}
