/*
 * Keeps a map polygon overlay and draws it. setPoints converts each lat/lng through the MapContext
 * into a map-space PixelPoint, and rebuilds both the vertex list and a LatLngBounds from them.
 * draw projects those vertices to screen pixels on every call and paints one closed path, filled
 * first and then stroked. getPoints and contains work from the vertices converted back to lat/lng,
 * not from the list the caller passed. isWithinVisibleRegion compares the cached bounds with the
 * map's visible bounds.
 */
package com.amap.api.delegate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.RemoteException;

import com.amap.api.interfaces.OverlayDelegate;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

class PolygonDelegateImp implements PolygonDelegate{
	private float strokeWidth;
	private int fillColor;
	private int strokeColor;
	private List<LatLng> points;
	private float zIndex = 0;
	private boolean visible = true;
	private MapContext mapContext;
	/**
	 * Map-space copies of the accepted points, without nulls, adjacent repeats or a closing point
	 * equal to the first; draw and getPoints read only this list.
	 */
	private List<PixelPoint> vertices = new ArrayList<PixelPoint>();
	private String polygonId;
	/**
	 * Set by updateVertices; while it is still null, isWithinVisibleRegion returns false.
	 */
	private LatLngBounds bounds = null;
	
	public PolygonDelegateImp(MapContext mapContext) {
		this.mapContext = mapContext;
		try {
			// Creates the id up front, so remove and isSameOverlay always see the same value for
			// this instance.
			polygonId = getId();
		} catch (RemoteException e) {
			LogUtil.logException(e, "PolygonDelegateImp", "PolygonDelegateImp");
		}
	}
	
	@Override
	public void remove() throws RemoteException {
		mapContext.removeOverlay(getId());
	}

	@Override
	public String getId() throws RemoteException{
		// The id is generated once and then reused, so repeated calls return the same string.
		if(polygonId == null){
			polygonId = IdFactory.createId("Polygon");
		}
		return polygonId;
	}

	@Override
	public void setPoints(List<LatLng> points) throws RemoteException {
		// The caller's list is stored as passed, but the getters read the converted vertices
		// instead.
		this.points = points;
		updateVertices(points);
	}
	
	@Override
	public List<LatLng> getPoints() throws RemoteException{
		return toLatLngList();
	}

	@Override
	public void setZIndex(float zIndex) throws RemoteException {
		this.zIndex = zIndex;
		mapContext.invalidate();
	}

	@Override
	public float getZIndex() throws RemoteException {
		return zIndex;
	}

	@Override
	public void setVisible(boolean visible) throws RemoteException {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() throws RemoteException{
		return visible;
	}

	@Override
	public boolean isSameOverlay(OverlayDelegate overlay) throws RemoteException  {
		// Two delegates count as the same overlay when they are the same object or their ids
		// match; overlay must not be null.
		return this.equals(overlay) || overlay.getId().equals(getId());
	}
	
	/**
	 * 根据点集更新顶点信息。
	 * 每修改一次点集都需要手动调此方法更新顶点信息。
	 */
	void updateVertices(List<LatLng> list) throws RemoteException {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		vertices.clear();
		LatLng lastpoint = null;
		if (list != null) {
			for (LatLng point : list) {
				// Skips nulls and any point equal to the one just added, so [A, A, B] becomes [A,
				// B]; repeats that are not adjacent are kept.
				if (point != null && !point.equals(lastpoint)) {
					PixelPoint pixPoint = new PixelPoint();
					mapContext.latLngToGeoPoint(point.latitude, point.longitude, pixPoint);
					vertices.add(pixPoint);
					builder.include(point);
					lastpoint = point;
				}
			}
			int vertexNum = vertices.size();
			if (vertexNum > 1) {
				PixelPoint firstP = vertices.get(0);
				PixelPoint lastP = vertices.get(vertexNum - 1);
				// A ring passed already closed, such as [A, B, C, A], loses its trailing A and
				// leaves [A, B, C], because draw closes the path itself.
				if (firstP.x == lastP.x && firstP.y == lastP.y) {
					vertices.remove(vertexNum - 1);
				}
			}
		}
		
		// The bounds cover every accepted point; a dropped closing point equals the first point,
		// so it changes nothing.
		bounds = builder.build();
	}
	
	/**
	 * 将顶点信息转换成为经纬度信息。
	 */
	List<LatLng> toLatLngList() throws RemoteException {
		List<LatLng> list = null;
		if (vertices != null) {
			list = new ArrayList<LatLng>();
			for (PixelPoint pixPoint : vertices) {
				if (pixPoint != null) {
					DoublePoint mapPoint = new DoublePoint();
					// Each vertex is converted back to lat/lng; DoublePoint carries longitude in x
					// and latitude in y.
					mapContext.geoPointToLatLng(pixPoint.x,pixPoint.y,mapPoint);
					list.add(new LatLng(mapPoint.y,mapPoint.x));
				}
			}
		}
		return list;
	}
	
	@Override
	public int getOverlayId() throws RemoteException{
		// This is Object's identity hash, so the number is tied to this instance and not to its
		// id.
		return super.hashCode();
	}
	
	@Override
	public void destroy() {  
    }
	
	@Override
	public boolean isWithinVisibleRegion() {
		boolean result = false;
		if (bounds != null) {
			LatLngBounds viewBounds = mapContext.getVisibleBounds();
			if (viewBounds == null) {
				result = true;
			} else {
				// The polygon counts as visible when its bounds contain or intersect the view;
				// when the map reports no visible bounds, it is treated as visible.
				if (bounds.contains(viewBounds) || bounds.intersects(viewBounds)) {
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public void draw(Canvas canvas) throws RemoteException{
		if((vertices != null) && (vertices.size() != 0)){
			Path path = new Path();
			// GeoPointE6 takes y before x, which is latitude before longitude.
			GeoPointE6 geoPoint = new GeoPointE6(vertices.get(0).y,vertices.get(0).x);
			Point point = mapContext.getMapProjection().toPixels(geoPoint,new Point());
			path.moveTo(point.x, point.y);
			for(int i=1;i<vertices.size();i++){
				geoPoint = new GeoPointE6(vertices.get(i).y,vertices.get(i).x);
				Point point2 = mapContext.getMapProjection().toPixels(geoPoint,new Point());
				path.lineTo(point2.x, point2.y);
			}
			Paint p = new Paint();
			p.setColor(getFillColor());
			p.setAntiAlias(true);
			// Closing the path joins the last vertex back to the first, so the fill and the
			// outline form a full ring.
			path.close();
			p.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, p);
			
			// The same Paint is reused, and the stroke is drawn after the fill so the outline
			// stays on top.
			p.setStyle(Paint.Style.STROKE);
			p.setColor(getStrokeColor());
			p.setStrokeWidth(getStrokeWidth());
			canvas.drawPath(path, p);
		}
	}

	@Override
	public boolean contains(LatLng point) throws RemoteException {
		// The test runs against points rebuilt from the vertices, so nulls and adjacent repeats
		// have already been removed.
		return LogUtil.isPointInPolygon(point, getPoints());
	}

	@Override
	public void setStrokeWidth(float width) throws RemoteException {
		this.strokeWidth = width;
	}
	
	@Override
	public float getStrokeWidth() throws RemoteException {
		return strokeWidth;
	}

	@Override
	public void setFillColor(int color) throws RemoteException {
		fillColor = color;
	}
	
	@Override
	public int getFillColor() throws RemoteException {
		return fillColor;
	}

	@Override
	public void setStrokeColor(int color) throws RemoteException {
		strokeColor = color;
	}
	
	@Override
	public int getStrokeColor() throws RemoteException {
		return strokeColor;
	}
}
