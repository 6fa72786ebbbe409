/*
 * Checks PolygonDelegateImp against LinearMap's fixed projection. It covers which given points
 * setPoints keeps, the point-in-polygon test, and visibility against whatever the map's
 * visibleBounds holds.
 */
package com.amap.api.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolygonDelegateImpTest {
    /**
     * A, B and C form a right triangle with its right angle at A: B lies 0.2 degrees east of A,
     * and C lies 0.1 degrees south of it.
     */
    private static final LatLng A = new LatLng(39.9, 116.1);
    private static final LatLng B = new LatLng(39.9, 116.3);
    private static final LatLng C = new LatLng(39.8, 116.1);

    @Test
    public void triangleKeepsDistinctPointsAndTellsInsideFromOutside() throws Exception {
        PolygonDelegateImp polygon = new PolygonDelegateImp(new LinearMap(400, 300));
        // Repeated and closing points go in, and the assertions expect only A, B and C to remain,
        // in that order.
        polygon.setPoints(Arrays.asList(A, A, B, C, A));

        List<LatLng> kept = polygon.getPoints();
        assertEquals(3, kept.size());
        assertEquals(B.longitude, kept.get(1).longitude, 1e-6);
        assertEquals(C.latitude, kept.get(2).latitude, 1e-6);

        // Near A: the hypotenuse is at latitude 39.81 for this longitude, and 39.88 lies above it.
        assertTrue(polygon.contains(new LatLng(39.88, 116.12)));
        // inside the bounding box, but across the hypotenuse
        assertFalse(polygon.contains(new LatLng(39.82, 116.28)));
        // North of every vertex, so it is outside the bounding box as well.
        assertFalse(polygon.contains(new LatLng(39.95, 116.2)));
    }

    @Test
    public void polygonIsInTheVisibleRegionOnlyWhenItsBoundsMeetTheView() throws Exception {
        LinearMap map = new LinearMap(400, 300);
        PolygonDelegateImp polygon = new PolygonDelegateImp(map);
        polygon.setPoints(Arrays.asList(A, B, C));

        // visibleBounds is still null here, and the test expects true.
        assertTrue(polygon.isWithinVisibleRegion());
        // Overlaps the triangle's box on longitudes 116.2 to 116.3 and latitudes 39.85 to 39.9.
        map.visibleBounds = new LatLngBounds(new LatLng(39.85, 116.2), new LatLng(40.0, 116.5));
        assertTrue(polygon.isWithinVisibleRegion());
        map.visibleBounds = new LatLngBounds(new LatLng(30.0, 120.0), new LatLng(31.0, 121.0));
        assertFalse(polygon.isWithinVisibleRegion());

        // Moving the polygon inside the current bounds makes it count as visible again.
        polygon.setPoints(Arrays.asList(new LatLng(30.2, 120.2), new LatLng(30.5, 120.5), new LatLng(30.2, 120.5)));
        assertTrue(polygon.isWithinVisibleRegion());
    }
}
