package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply sent as is, outside the envelope (files, the Qiniu and AMap stand-ins).
 */
final class Raw {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Raw(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Raw json(int status, Object value) {
        return new Raw(status, "application/json; charset=utf-8",
                Json.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }
}
