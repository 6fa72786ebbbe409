/*
 * Implements both map interfaces with a fixed linear projection so that delegate tests can work
 * out positions by hand. Screen x grows 1000 pixels per degree east of longitude 116. Screen y
 * grows 1000 pixels per degree south of latitude 40. The redraw calls only count into
 * invalidations, and removeOverlay only records its id, so tests assert on these fields.
 * visibleBounds is whatever a test assigns, and null until then.
 */
package com.amap.api.delegate;

import android.graphics.Point;

import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLngBounds;

/**
 * A flat test map: the top-left corner is (north, west), 1000 pixels a degree.
 */
class LinearMap implements MapContext, MapViewDelegate {
    static final double WEST = 116.0;
    static final double NORTH = 40.0;
    static final double PX_PER_DEGREE = 1000;

    final int width;
    final int height;
    LatLngBounds visibleBounds;
    int invalidations;
    String removedOverlayId;

    LinearMap(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void invalidate() {
        invalidations++;
    }

    @Override
    public void postInvalidate() {
        invalidations++;
    }

    @Override
    public void removeOverlay(String id) {
        removedOverlayId = id;
    }

    @Override
    public LatLngBounds getVisibleBounds() {
        return visibleBounds;
    }

    @Override
    public MapProjection getMapProjection() {
        // Converts the E6 integer point back to degrees and reuses latLngToScreen, so both paths
        // agree: latitude E6 39900000 becomes 39.9 and then screen y 100.
        return (geoPoint, out) -> {
            PixelPoint p = new PixelPoint();
            latLngToScreen(geoPoint.getLatitudeE6() / 1e6, geoPoint.getLongitudeE6() / 1e6, p);
            out.set(p.x, p.y);
            return out;
        };
    }

    @Override
    public int getMapWidth() {
        return width;
    }

    @Override
    public int getMapHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public UiSettings getUiSettings() {
        return null;
    }

    @Override
    public Point getScaleViewPoint() {
        // Bottom-left corner, 10 pixels in from each edge.
        return new Point(10, height - 10);
    }

    @Override
    public void latLngToGeoPoint(double latitude, double longitude, PixelPoint out) {
        // Microdegrees: 39.9 becomes 39900000. Here out.x holds the longitude and out.y the
        // latitude.
        out.x = (int) Math.round(longitude * 1e6);
        out.y = (int) Math.round(latitude * 1e6);
    }

    @Override
    public void geoPointToLatLng(int x, int y, DoublePoint out) {
        out.x = x / 1e6;
        out.y = y / 1e6;
    }

    @Override
    public void latLngToScreen(double latitude, double longitude, PixelPoint out) {
        // Rounds to the nearest pixel, so (39.9, 116.1) lands on (100, 100).
        out.x = (int) Math.round((longitude - WEST) * PX_PER_DEGREE);
        out.y = (int) Math.round((NORTH - latitude) * PX_PER_DEGREE);
    }

    @Override
    public void screenToLatLng(int x, int y, DoublePoint out) {
        // Inverse of latLngToScreen, without rounding. out.x is the longitude and out.y the
        // latitude, so (120, 80) gives longitude 116.12 and latitude 39.92.
        out.x = WEST + x / PX_PER_DEGREE;
        out.y = NORTH - y / PX_PER_DEGREE;
    }

    @Override
    public void latLngToMapPoint(double latitude, double longitude, DoublePoint out) {
        // Same mapping as latLngToScreen, but kept as doubles.
        out.x = (longitude - WEST) * PX_PER_DEGREE;
        out.y = (NORTH - latitude) * PX_PER_DEGREE;
    }
}
