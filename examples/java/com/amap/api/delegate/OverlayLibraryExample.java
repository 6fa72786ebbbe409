/*
 * Exercises the delegate library end to end under Robolectric with native graphics. FlatMap serves
 * as both MapContext and MapViewDelegate and maps degrees linearly onto a 400 x 300 pixel plane.
 * BuildingHandler fetches a JSON building from an HttpServer that the test starts on a free
 * loopback port. The fetch must come first, because the label's text and position come from the
 * response. The test then draws a polygon, the label and a scale bar into one bitmap, writes it as
 * a PNG, and prints screen and LatLng conversions made through ProjectionDelegateImp.
 */
package com.amap.api.delegate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.amap.api.interfaces.IUiSettings;
import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Text;
import com.amap.api.maps2d.model.TextOptions;
import com.amap.api.maps2d.model.VisibleRegion;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Uses the overlay library as a caller does: hands it a map, fetches a building over HTTP,
 * draws a polygon, a label and the scale bar into target/amap-example.png and converts
 * between screen and LatLng. Run: mvn -o -q test -Dtest=OverlayLibraryExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayLibraryExample {

    /** The caller's map: 400 x 300 pixels, top-left at (39.95, 116.40), 2000 pixels a degree. */
    static class FlatMap implements MapContext, MapViewDelegate {
        /**
         * Origin in degrees and pixels per degree; every FlatMap conversion is derived from these
         * three values.
         */
        final double west = 116.40, north = 39.95, k = 2000;

        /**
         * Redraw requests are ignored, because the test calls draw on each overlay itself.
         */
        public void invalidate() { }
        public void postInvalidate() { }
        public void removeOverlay(String id) { }
        /**
         * Null tells the library, per MapContext, that the visible bounds are unknown.
         */
        public LatLngBounds getVisibleBounds() { return null; }
        public int getMapWidth() { return 400; }
        public int getMapHeight() { return 300; }
        public int getWidth() { return 400; }
        /**
         * Bottom-left corner of the scale bar: 20 px in from the left edge and 20 px above the 300
         * px bottom.
         */
        public Point getScaleViewPoint() { return new Point(20, 280); }

        public UiSettings getUiSettings() {
            // map2d's UiSettings wraps an IUiSettings: this one only answers "scale bar on"
            IUiSettings settings = (IUiSettings) Proxy.newProxyInstance(IUiSettings.class.getClassLoader(),
                    new Class<?>[] {IUiSettings.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? true
                            : method.getReturnType() == int.class ? 0 : null);
            return new UiSettings(settings);
        }

        public MapProjection getMapProjection() {
            // Converts micro-degrees back to degrees and reuses latLngToScreen, so both
            // projections agree; e.g. (39908500, 116460000) gives pixel (120, 83).
            return (geo, out) -> {
                PixelPoint p = new PixelPoint();
                latLngToScreen(geo.getLatitudeE6() / 1e6, geo.getLongitudeE6() / 1e6, p);
                out.set(p.x, p.y);
                return out;
            };
        }

        public void latLngToGeoPoint(double lat, double lng, PixelPoint out) {
            // Micro-degrees, rounded, with x holding longitude and y latitude as MapContext
            // requires; 116.46 becomes 116460000, well inside int range.
            out.x = (int) Math.round(lng * 1e6);
            out.y = (int) Math.round(lat * 1e6);
        }

        public void geoPointToLatLng(int x, int y, DoublePoint out) {
            out.x = x / 1e6;
            out.y = y / 1e6;
        }

        public void latLngToScreen(double lat, double lng, PixelPoint out) {
            // Screen y grows downward, so latitude is measured down from the north edge: (39.9085,
            // 116.46) gives x = 0.06 × 2000 = 120 and y = 0.0415 × 2000 = 83.
            out.x = (int) Math.round((lng - west) * k);
            out.y = (int) Math.round((north - lat) * k);
        }

        public void screenToLatLng(int x, int y, DoublePoint out) {
            // Inverse of latLngToScreen, without rounding: pixel (200, 150) gives longitude 116.50
            // and latitude 39.875.
            out.x = west + x / k;
            out.y = north - y / k;
        }

        public void latLngToMapPoint(double lat, double lng, DoublePoint out) {
            // Same plane as latLngToScreen, but the values are left unrounded.
            out.x = (lng - west) * k;
            out.y = (north - lat) * k;
        }
    }

    /** Fetches a building's name and position: the request is the building id. */
    static class BuildingHandler extends ProtocolHandler<String, JSONObject> {
        final String host;

        BuildingHandler(String host, String id) {
            super(id);
            this.host = host;
        }

        protected String getURL() {
            return host + "/building?id=" + request;
        }

        protected JSONObject parseResponse(byte[] bs) throws AMapException {
            // Any decoding or JSON failure becomes ERROR_PROTOCOL, so a bad body reaches the
            // caller as an AMapException.
            try {
                return new JSONObject(new String(bs, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new AMapException(AMapException.ERROR_PROTOCOL);
            }
        }
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/building", exchange -> {
            byte[] body = "{\"name\":\"国贸大厦\",\"lat\":39.9085,\"lng\":116.4600}".getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is larger than the character count because
            // the name is not ASCII.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        JSONObject building;
        try {
            building = new BuildingHandler("http://127.0.0.1:" + server.getAddress().getPort(), "1").execute();
        } finally {
            server.stop(0);
        }
        LatLng where = new LatLng(building.getDouble("lat"), building.getDouble("lng"));
        System.out.println("fetched: " + building);

        FlatMap map = new FlatMap();
        // The bitmap has FlatMap's 400 x 300 size, so projected pixels land directly on it.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent; the white fill gives the PNG a visible
        // background.
        canvas.drawColor(Color.WHITE);

        PolygonDelegateImp block = new PolygonDelegateImp(map);
        // The corners project to (80, 40) and (160, 120), an 80-pixel square that covers the
        // building at (120, 83).
        block.setPoints(Arrays.asList(new LatLng(39.93, 116.44), new LatLng(39.93, 116.48),
                new LatLng(39.89, 116.48), new LatLng(39.89, 116.44)));
        block.setFillColor(0x553F51B5);
        block.setStrokeColor(Color.BLUE);
        block.setStrokeWidth(3);
        block.draw(canvas);
        // The building lies inside the square's range of 39.89–39.93 and 116.44–116.48, while
        // (39.94, 116.41) lies north and west of it.
        System.out.println(block.getId() + " contains the building: " + block.contains(where)
                + ", contains (39.94, 116.41): " + block.contains(new LatLng(39.94, 116.41)));

        // Both the name and the position come from the fetched JSON, which is why this step must
        // follow the fetch.
        TextDelegateImp label = new TextDelegateImp(map, new TextOptions().text(building.getString("name"))
                .position(where).fontSize(24).fontColor(Color.WHITE).backgroundColor(Color.DKGRAY)
                .align(Text.ALIGN_CENTER_HORIZONTAL, Text.ALIGN_BOTTOM), null);
        label.draw(canvas);

        ScaleView scale = new ScaleView(RuntimeEnvironment.getApplication(), map);
        scale.setText("4 公里");
        scale.setLength(72); // 4 km is 0.036 degrees of latitude: 72 pixels here
        scale.draw(canvas);

        // The output folder comes from the png.dir system property and defaults to target.
        File png = new File(System.getProperty("png.dir", "target"), "amap-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn: " + png);

        ProjectionDelegateImp projection = new ProjectionDelegateImp(map);
        // Under FlatMap's linear mapping, pixel (200, 150), the centre of the 400 x 300 map,
        // corresponds to latitude 39.875 and longitude 116.50.
        LatLng centre = projection.fromScreenLocation(new Point(200, 150));
        VisibleRegion region = projection.getVisibleRegion();
        System.out.println("screen (200,150) -> " + centre + " -> " + projection.toScreenLocation(centre));
        System.out.println("visible: " + region.latLngBounds);
    }
}
