/*
 * Polygon overlay contract on top of OverlayDelegate: the vertex list, a containment test, the
 * stroke width, and ARGB fill and stroke colours. Every method declares RemoteException.
 */
package com.amap.api.delegate;

import android.os.RemoteException;

import com.amap.api.interfaces.OverlayDelegate;
import com.amap.api.maps2d.model.LatLng;

import java.util.List;

/**
 * 多边形覆盖物。
 */
interface PolygonDelegate extends OverlayDelegate {

	void setPoints(List<LatLng> points) throws RemoteException;

	List<LatLng> getPoints() throws RemoteException;

	boolean contains(LatLng point) throws RemoteException;

	void setStrokeWidth(float width) throws RemoteException;

	float getStrokeWidth() throws RemoteException;

	void setFillColor(int color) throws RemoteException;

	int getFillColor() throws RemoteException;

	void setStrokeColor(int color) throws RemoteException;

	int getStrokeColor() throws RemoteException;
}
