/*
 * Runs ProtocolHandler subclasses against a local JDK HttpServer that counts hits and always sends
 * the body 39.9,116.4. It answers status 200 only for the path /point and 500 for any other path.
 * The tests check the parsed result, that a null request makes no call, and which AMapException
 * message follows a server error or a refused connection. They also check that onFailure ran,
 * through the failed flag.
 */
package com.amap.api.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlerTest {
    private HttpServer server;
    /**
     * Counts the requests the server received. JUnit 4 builds a new test object for each test, so
     * every test starts at zero.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** Fetches "lat,lng" from the path it is given and parses it. */
    private class PointHandler extends ProtocolHandler<String, LatLng> {
        /**
         * Built when the handler is constructed, from the running server's port, so a handler has
         * to be created after startServer. A test may overwrite it to aim somewhere else.
         */
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        boolean failed;

        PointHandler(String path) {
            super(path);
        }

        @Override
        protected String getURL() {
            // request is the path given to the constructor, appended to the base.
            return base + request;
        }

        @Override
        protected LatLng parseResponse(byte[] bs) {
            // Expects "lat,lng". A body without a comma would fail on parts[1].
            String[] parts = new String(bs, StandardCharsets.UTF_8).split(",");
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        }

        @Override
        protected LatLng onFailure() {
            failed = true;
            return null;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "39.9,116.4".getBytes(StandardCharsets.UTF_8);
            // The same body is sent even with status 500.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/point") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchesAndParsesAndANullRequestStaysOffTheNetwork() throws Exception {
        assertEquals(new LatLng(39.9, 116.4), new PointHandler("/point").execute());
        // The hit count below is 1, which shows that only the /point request reached the server.
        assertNull(new PointHandler(null).execute());
        assertEquals(1, hits.get());
    }

    @Test
    public void aFailedFetchIsTriedOnceThenReportedAfterOnFailure() throws Exception {
        PointHandler broken = new PointHandler("/broken");
        try {
            broken.execute();
            fail();
        } catch (AMapException e) {
            assertEquals(AMapException.ERROR_CONNECTION, e.getErrorMessage());
        }
        // A single request arrived, so the failed fetch was not retried.
        assertEquals(1, hits.get());
        assertTrue(broken.failed);

        PointHandler refused = new PointHandler("/point");
        // Binds a free port and closes it at once, leaving a port that the test expects to refuse
        // connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            refused.base = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            refused.execute();
            fail();
        } catch (AMapException e) {
            assertEquals(AMapException.ERROR_SOCKET, e.getErrorMessage());
        }
        assertTrue(refused.failed);
    }
}
