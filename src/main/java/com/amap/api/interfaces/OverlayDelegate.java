/*
 * Common overlay contract: identity (string id, int id and a sameness check), z-order, visibility,
 * removal and destruction, and drawing onto a Canvas. Every method except destroy and
 * isWithinVisibleRegion declares RemoteException.
 */
package com.amap.api.interfaces;

import android.graphics.Canvas;
import android.os.RemoteException;

/**
 * 地图上覆盖物的公共接口。
 */
public interface OverlayDelegate {

	void remove() throws RemoteException;

	String getId() throws RemoteException;

	void setZIndex(float zIndex) throws RemoteException;

	float getZIndex() throws RemoteException;

	void setVisible(boolean visible) throws RemoteException;

	boolean isVisible() throws RemoteException;

	boolean isSameOverlay(OverlayDelegate overlay) throws RemoteException;

	int getOverlayId() throws RemoteException;

	void destroy();

	boolean isWithinVisibleRegion();

	void draw(Canvas canvas) throws RemoteException;
}
