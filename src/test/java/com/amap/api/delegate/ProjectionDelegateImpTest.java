/*
 * Checks ProjectionDelegateImp on a 400 by 300 LinearMap, where every pixel and degree can be
 * worked out by hand.
 */
package com.amap.api.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectionDelegateImpTest {

    @Test
    public void screenAndLatLngRoundTripAndVisibleRegionHasTheScreenCorners() throws Exception {
        ProjectionDelegateImp projection = new ProjectionDelegateImp(new LinearMap(400, 300));

        // x 120 gives 116 + 0.12, and y 80 gives 40 - 0.08.
        LatLng latLng = projection.fromScreenLocation(new Point(120, 80));
        assertEquals(39.92, latLng.latitude, 1e-9);
        assertEquals(116.12, latLng.longitude, 1e-9);
        assertEquals(new Point(120, 80), projection.toScreenLocation(latLng));
        assertNull(projection.toScreenLocation(null));

        // The corners come from screen (0,0), (400,0), (0,300) and (400,300): 400 pixels span 0.4
        // degrees of longitude, and 300 pixels span 0.3 degrees of latitude.
        VisibleRegion region = projection.getVisibleRegion();
        assertEquals(new LatLng(40.0, 116.0), region.farLeft);
        assertEquals(new LatLng(40.0, 116.4), region.farRight);
        assertEquals(new LatLng(39.7, 116.0), region.nearLeft);
        assertEquals(new LatLng(39.7, 116.4), region.nearRight);
        // The centre of the view lies inside the region's bounds.
        assertTrue(region.latLngBounds.contains(new LatLng(39.85, 116.2)));
    }
}
