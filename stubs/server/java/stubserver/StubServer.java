/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server that answers the routes
 * the app calls (the contract as read from the app's callers) in the envelope the app's network
 * library parses:
 *   {"code":0,"success":true,"message":"ok","data":<object or array>}
 *   {"code":<non-zero>,"success":false,"message":"<中文 message>","data":null}   (HTTP 200)
 * An unknown or stale token is refused with code 4012.
 *
 * It also stands in for three outside services the app reaches over HTTP: Qiniu's upload host
 * (multipart POST /), AMap's POI search (POST /v3/place/text) and the message service
 * (/message-service/...). Requests may come in absolute form through a JVM proxy setting; routing
 * looks at the path only.
 *
 * State is kept in memory, seeded at start from stubs/server/seed.json (or -Dstub.seed=<file>), and
 * changed only by the calls; every answer is computed from it. SMS can't be sent: the codes it
 * issues are printed on the console.
 *
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer [-Dexec.args=8360]
 * In tests: StubServer s = StubServer.start(0); ... s.baseUrl() ... s.stop();
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: lifecycle, the route table (filled by the *Routes classes, one per area) and the
 * envelope.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 8360;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Router router = new Router();

    private StubServer(int port, Path seed) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        JsonObject json = Json.parseObject(text);
        this.store = new Store(json);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        UserRoutes.register(router, store);
        FeedRoutes.register(router, store);
        CommentRoutes.register(router, store);
        OrderRoutes.register(router, store);
        BuildingRoutes.register(router, store);
        FileRoutes.register(router, store);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    /** Starts on port (0 = a free one), seeded from the default seed file. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    /** Starts on port (0 = a free one), seeded from the given file. */
    public static StubServer start(int port, Path seed) throws IOException {
        StubServer s = new StubServer(port, seed);
        s.http.start();
        return s;
    }

    /** -Dstub.seed, else stubs/server/seed.json under the working directory or a parent of it. */
    static Path defaultSeed() {
        String p = System.getProperty("stub.seed");
        if (p != null && !p.isEmpty()) {
            return Paths.get(p);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path f = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(f)) {
                return f;
            }
            dir = dir.getParent();
        }
        return Paths.get("stubs/server/seed.json");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>" (no trailing "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code issued to mobile (any purpose) that is still unused, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            String code = null;
            long latest = 0;
            for (java.util.Map.Entry<String, Store.SmsCode> e : store.smsCodes.entrySet()) {
                if (e.getKey().endsWith(":" + mobile) && e.getValue().expires >= latest) {
                    latest = e.getValue().expires;
                    code = e.getValue().code;
                }
            }
            return code;
        }
    }

    /** The last feedback stored as {user id, text, contact}, or null. */
    public String[] lastFeedback() {
        synchronized (store) {
            if (store.feedback.isEmpty()) {
                return null;
            }
            Store.Feedback f = store.feedback.get(store.feedback.size() - 1);
            return new String[]{f.userId, f.text, f.contact};
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("[stub-server] backend stand-in listening on " + s.baseUrl() + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Req r = new Req(ex, body, store, port());
            Object result;
            int status = 200;
            synchronized (store) {
                Router.Match m = router.match(r);
                if (m.route == null) {
                    status = m.wrongVerb ? 405 : 404;
                    result = envelope(status, m.wrongVerb ? "不支持的请求方式" : "接口不存在", null);
                } else {
                    try {
                        Object data = m.route.handler.handle(r);
                        result = data instanceof Raw ? data : envelope(0, "ok", data == null ? Json.map() : data);
                    } catch (ApiError e) {
                        result = envelope(e.code, e.getMessage(), null);
                    }
                }
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                for (java.util.Map.Entry<String, String> h : raw.headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                send(ex, raw.status, raw.contentType, raw.body);
            } else {
                send(ex, status, "application/json; charset=utf-8", Json.GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = Json.GSON.toJson(envelope(500, "服务器错误：" + e, null)).getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "application/json; charset=utf-8", b);
        } finally {
            ex.close();
        }
    }

    static java.util.Map<String, Object> envelope(int code, String message, Object data) {
        return Json.map("code", code, "success", code == 0, "message", message, "data", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
