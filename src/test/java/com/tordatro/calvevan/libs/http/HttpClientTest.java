/*
 * Runs HttpClient requests end to end against a local JDK HttpServer that records each request as
 * one line and replies with a canned JSON body chosen by path. Before each test the lslx.base.url
 * system property is set to that server; each test builds a URL with ApiRequest, sends it through
 * a builder and pumps the main looper until the ResponseCallback has reported into a Result. The
 * assertions cover what reached the wire and which callback got envelope, business-error,
 * non-envelope and connection-failure replies.
 */
package com.tordatro.calvevan.libs.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tordatro.calvevan.libs.http.builder.GetBuilder;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    /** "METHOD uri | Cookie | Content-Type | body" of each request the server got. */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** Reply body by path. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below for the base URL; a backlog of
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // An absent header makes getFirst return null, recorded as the text null; the
                // expected lines use that to show a header was not sent.
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " | " + exchange.getRequestHeaders().getFirst("Cookie")
                        + " | " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " | " + body);
                // Every path a test calls must be put in replies first: a missing one gives null
                // here and the handler throws instead of answering.
                byte[] reply = replies.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // A positive length given before the body makes the JDK server send a fixed
                // Content-Length rather than chunked data.
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
        System.setProperty("lslx.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("lslx.base.url");
        // Session is a process-wide singleton, so a cookie set by one test is cleared here rather
        // than carried into the next.
        Session.getInstance().cookie = null;
    }

    @Test
    public void getAndPostReachTheServerAsSentAndTheirPayloadsReachOnResponse() throws Exception {
        replies.put("/activities", "{\"code\":0,\"success\":true,\"message\":\"ok\",\"data\":{\"hasNextPage\":true}}");
        replies.put("/users/signin", "{\"code\":0,\"success\":true,\"message\":\"ok\",\"data\":[{\"id\":7}]}");
        Session.getInstance().cookie = "token=abc";

        // This path has no leading slash and /users/signin below has one; the recorded lines show
        // both reaching the server's root, so both forms resolve the same way.
        ApiRequest list = new ApiRequest("activities?type=1");
        // Params on a GET join the query after the type=1 already in the URL, in the order they
        // were added.
        list.addParam("page", 2);
        list.addParam("size", 10);
        Result got = new Result();
        ((GetBuilder) HttpClient.get().url(list.getUrl()).addHeader("Cookie", Session.getInstance().cookie))
                .params(list.getParams()).build().execute(callback(got));
        await(got);
        assertEquals("GET /activities?type=1&page=2&size=10 | token=abc | null | ", received.get(0));
        // finish records the looper of the thread that ran the callback, so this holds only when
        // the result was handed to the main looper.
        assertTrue(got.onMainThread);
        assertTrue(got.response.success);
        assertTrue(got.response.data.optBoolean("hasNextPage"));

        // An empty Cookie (nobody logged in) sends no Cookie header; ints stay numbers in the body.
        ApiRequest signin = new ApiRequest("/users/signin");
        signin.addParam("mobile", "13800000000");
        signin.addParam("expires", 60);
        got = new Result();
        HttpClient.postString().url(signin.getUrl()).addHeader("Cookie", "")
                .content(new Gson().toJson(signin.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build().execute(callback(got));
        await(got);
        // The POST puts no params on the URL; they travel only in the body, and the Content-Type
        // is the media type given to mediaType.
        assertEquals("POST /users/signin | null | application/json; charset=utf-8"
                + " | {\"mobile\":\"13800000000\",\"expires\":60}", received.get(1));
        assertEquals(7, got.response.dataArray.getJSONObject(0).getInt("id"));
    }

    @Test
    public void aBusinessErrorReachesOnErrorWithItsCodeAndMessage() throws Exception {
        // The server still answers HTTP 200; only success false with code 4012 inside the envelope
        // marks the failure.
        replies.put("/home/index", "{\"code\":4012,\"success\":false,\"message\":\"登录已过期\",\"data\":null}");

        Result got = new Result();
        HttpClient.get().url(new ApiRequest("home/index").getUrl()).build().execute(callback(got));
        await(got);

        // A business error skips onResponse: onError receives the envelope's code and message
        // unchanged, plus a non-null exception.
        assertNull(got.response);
        assertEquals(4012, got.code);
        assertEquals("登录已过期", got.message);
        assertNotNull(got.error);
    }

    @Test
    public void aWechatReplyWithoutEnvelopeReachesOnResponseWithErrcodeAndErrmsg() throws Exception {
        replies.put("/sns/auth", "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");

        Result got = new Result();
        HttpClient.get().url(new ApiRequest("sns/auth?access_token=t&openid=o").getUrl()).build()
                .execute(callback(got));
        await(got);

        // Without the code/success/message envelope, errcode and errmsg fill code and message,
        // success is false and the whole body becomes data, yet the reply still goes to
        // onResponse.
        assertEquals(40003, got.response.code);
        assertEquals("invalid openid", got.response.message);
        assertFalse(got.response.success);
        assertEquals(40003, got.response.data.getInt("errcode"));
    }

    @Test
    public void aClosedPortReachesOnError() throws Exception {
        // Binding port 0 and closing the socket at once gives a port that most likely has no
        // listener, so the connection is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("lslx.base.url", "http://127.0.0.1:" + port);

        Result got = new Result();
        HttpClient.delete().url(new ApiRequest("/orders/1").getUrl()).build().execute(callback(got));
        await(got);

        assertNull(got.response);
        // A connection failure carries no server code, so onError gets -1 together with the
        // IOException itself.
        assertEquals(-1, got.code);
        assertTrue(got.error instanceof IOException);
    }

    /**
     * finish writes done after every other field and done is volatile, so a reader that sees done
     * true also sees the fields set before it.
     */
    private static class Result {
        volatile boolean done;
        boolean onMainThread;
        ApiResponse response;
        Exception error;
        int code;
        String message;

        void response(ApiResponse response) {
            this.response = response;
            finish();
        }

        void error(Exception e, int code, String message) {
            this.error = e;
            this.code = code;
            this.message = message;
            finish();
        }

        private void finish() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    private static ResponseCallback callback(final Result result) {
        return new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, int id) {
                result.response(response);
            }

            @Override
            public void onError(Call call, Exception e, int id, int code, String message) {
                result.error(e, code, message);
            }
        };
    }

    /** Runs the main looper until the callback has run; OkHttp answers on its own threads. */
    private static void await(Result result) throws InterruptedException {
        // Each pass runs whatever the client has posted to the main looper, then sleeps 10 ms so
        // OkHttp's threads can make progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with this message rather than hanging when neither callback ran before the
        // deadline.
        assertTrue("no callback within 10 s", result.done);
    }
}
