package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the routes see it: verb, path variables, query and form fields, the JSON body,
 * and the caller resolved from the Cookie header.
 */
final class Req {

    final String method;
    final String path;
    final Map<String, String> vars = new HashMap<>();
    final Map<String, String> query;
    final byte[] body;
    final String contentType;
    private final String cookie;
    private final String hostHeader;
    private final Store store;
    private final int port;
    private JsonObject json;
    private Map<String, String> form;

    Req(HttpExchange ex, byte[] body, Store store, int port) {
        this.method = ex.getRequestMethod().toUpperCase();
        URI uri = ex.getRequestURI();
        // "//users/1" parses as authority "users" and path "/1": put the authority back.
        this.path = uri.getScheme() == null && uri.getRawAuthority() != null
                ? "/" + uri.getRawAuthority() + (uri.getPath() == null ? "" : uri.getPath()) : uri.getPath();
        this.query = parseForm(ex.getRequestURI().getRawQuery());
        this.body = body;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        this.contentType = ct == null ? "" : ct;
        String c = ex.getRequestHeaders().getFirst("Cookie");
        this.cookie = c == null ? "" : c;
        String h = ex.getRequestHeaders().getFirst("Host");
        this.hostHeader = h == null ? "" : h;
        this.store = store;
        this.port = port;
    }

    /** A path variable; the literal "null" (an unset id on the caller's side) reads as "". */
    String var(String name) {
        String v = vars.get(name);
        return v == null || "null".equals(v) ? "" : v;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body ({} when there is none). */
    JsonObject json() {
        if (json == null) {
            json = Json.parseObject(bodyText());
        }
        return json;
    }

    /** Form fields of an urlencoded body merged over the query. */
    Map<String, String> form() {
        if (form == null) {
            form = new LinkedHashMap<>(query);
            String text = bodyText().trim();
            if (contentType.toLowerCase().contains("application/x-www-form-urlencoded")
                    || (!text.startsWith("{") && text.contains("=") && !contentType.toLowerCase().contains("multipart"))) {
                form.putAll(parseForm(text));
            }
        }
        return form;
    }

    /** A query parameter, falling back to the JSON body. */
    String param(String name) {
        String v = query.get(name);
        if (v != null) {
            return v;
        }
        return Json.str(json(), name);
    }

    /** page (1-based) from the query or body, default 1. */
    int page() {
        return Math.max(1, Json.toInt(param("page"), 1));
    }

    /** size from the query or body, default 10. */
    int size() {
        int s = Json.toInt(param("size"), 10);
        return s < 1 ? 10 : s;
    }

    /** The token of the Cookie header ("token=<t>", or a bare "<t>"); "" when there is none. */
    String token() {
        String c = cookie.trim();
        if (c.isEmpty()) {
            return "";
        }
        for (String part : c.split(";")) {
            String p = part.trim();
            if (p.startsWith("token=")) {
                return p.substring("token=".length()).trim();
            }
        }
        return c.contains("=") ? "" : c;
    }

    /** The caller, or null when anonymous; a token that isn't known is refused with 4012. */
    Store.User userOrNull() {
        String t = token();
        if (t.isEmpty() || "null".equals(t)) {
            return null;
        }
        Store.User u = store.userByToken(t);
        if (u == null) {
            throw new ApiError(ApiError.TOKEN_INVALID, "登录已过期，请重新登录");
        }
        return u;
    }

    /** The caller; anonymous calls are refused with 4012. */
    Store.User user() {
        Store.User u = userOrNull();
        if (u == null) {
            throw new ApiError(ApiError.TOKEN_INVALID, "请先登录");
        }
        return u;
    }

    /** "http://host:port" for URLs of the server's own files. */
    String base() {
        if (hostHeader.endsWith(":" + port)) {
            return "http://" + hostHeader;
        }
        return "http://127.0.0.1:" + port;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                out.put(k, v);
            }
        }
        return out;
    }
}
