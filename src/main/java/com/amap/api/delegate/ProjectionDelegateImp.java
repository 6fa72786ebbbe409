/*
 * Converts between lat/lng, screen pixels and map coordinates by handing each call to the
 * MapContext. DoublePoint carries longitude in x and latitude in y. getVisibleRegion samples the
 * four screen corners and builds the region and its bounds from them.
 */
package com.amap.api.delegate;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.RemoteException;

import com.amap.api.interfaces.IProjection;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.VisibleRegion;

class ProjectionDelegateImp implements IProjection {
	private String tag = "ProjectionDelegateImp";
	private MapContext mapContext;

	public ProjectionDelegateImp(MapContext mapContext) {
		this.mapContext = mapContext;
	}
	
	@Override
	public LatLng fromScreenLocation(Point point) throws RemoteException {
		DoublePoint doublePoint = new DoublePoint();
		mapContext.screenToLatLng(point.x, point.y, doublePoint);
		// y becomes the latitude and x the longitude.
		return new LatLng(doublePoint.y, doublePoint.x);
	}

	@Override
	public Point toScreenLocation(LatLng latlng) throws RemoteException {
		Point point = null;
		// A null latlng returns null instead of a point.
		if(latlng != null){
			PixelPoint screenPoint = new PixelPoint();
			mapContext.latLngToScreen(latlng.latitude, latlng.longitude, screenPoint);
			point = new Point(screenPoint.x, screenPoint.y);	
		}
		return point;
	}

	@Override
	public VisibleRegion getVisibleRegion() throws RemoteException {
		LatLng a = null, b = null, c = null, d = null;
		LatLngBounds latLngBounds = null;
		try {
			int width = mapContext.getMapWidth();
			int height = mapContext.getMapHeight();
			a = fromScreenLocation(new Point(0, 0));
			b = fromScreenLocation(new Point(width, 0));
			c = fromScreenLocation(new Point(0, height));
			d = fromScreenLocation(new Point(width, height));
			// Including all four corners makes the bounds span the whole view.
			latLngBounds = LatLngBounds.builder().include(c).include(d).include(a).include(b).build(); 
		} catch (Throwable e) {
			LogUtil.logException(e, tag, "getVisibleRegion");
		}
		// c and d come from the bottom screen row, because screen y grows downward; a and b come
		// from the top row.
		return new VisibleRegion(c, d, a, b, latLngBounds);
	}
	
	@Override
	public PointF toMapLocation(LatLng latlng)
			throws RemoteException {
		DoublePoint point = new DoublePoint();
		mapContext.latLngToMapPoint(latlng.latitude, latlng.longitude, point);
		// The double map coordinates are narrowed to float.
		return new PointF((float)point.x,(float)point.y);
	}
}
