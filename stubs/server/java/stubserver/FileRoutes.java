/*
 * Serves the stubbed backend's file, version-check and notification routes, and imitates Qiniu's
 * form upload. The upload token is signed with HMAC-SHA1 over the encoded policy, the upload
 * checks that signature again, and the stored bytes are then served back from this same server
 * under their key.
 */
package stubserver;

import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files: the Qiniu upload token, the stand-in of Qiniu's upload host (multipart POST /), files
 * served back at /files/<key> (seed keys as generated solid-colour PNGs), the app version check,
 * and the message service's notifications.
 */
final class FileRoutes {

    private static final String ACCESS_KEY = "stub-ak";
    /** Qiniu's block size for the etag hash. */
    private static final int BLOCK = 4 * 1024 * 1024;

    private final Store store;
    /**
     * The signing key is 20 random bytes drawn once for each FileRoutes, so a token does not
     * outlive a restart, unlike Qiniu, where tokens are signed with the account's fixed secret
     * key.
     */
    private final byte[] secret = new byte[20];

    private FileRoutes(Store store) {
        this.store = store;
        store.random.nextBytes(secret);
    }

    static void register(Router router, Store store) {
        FileRoutes f = new FileRoutes(store);
        router.add("POST", "files/acquire/qiniu/upload/token", f::uploadToken);
        router.add("POST", "", f::upload);
        router.add("GET,HEAD", "files/{*}", f::file);
        router.add("GET", "version/check/update/android", f::version);
        router.add("GET", "message-service/api/messages/notification/users/{userId}", f::messages);
    }

    private static String b64url(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private byte[] sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /** FI1: appId, expires (s), fsizeLimit (bytes, 0 = none) → {"token": "ak:sign:base64url(policy)"}. */
    private Object uploadToken(Req r) throws Exception {
        r.userOrNull();
        JsonObject b = r.json();
        // Qiniu reads scope as a bucket name (or bucket:key). Here any appId, or a default when it
        // is absent, goes into the policy and is never compared again on upload.
        String scope = Json.str(b, "appId").isEmpty() ? "lslx" : Json.str(b, "appId");
        int expires = Json.toInt(Json.str(b, "expires"), 3600);
        long deadline = Store.now() / 1000 + (expires > 0 ? expires : 3600);
        Map<String, Object> policy = Json.map("scope", scope, "deadline", deadline);
        int limit = Json.toInt(Json.str(b, "fsizeLimit"), 0);
        if (limit > 0) {
            policy.put("fsizeLimit", limit);
        }
        String encoded = b64url(Json.GSON.toJson(policy).getBytes(StandardCharsets.UTF_8));
        String token = ACCESS_KEY + ":" + b64url(sign(encoded)) + ":" + encoded;
        return Json.map("token", token, "expires", deadline);
    }

    private static Raw qiniuError(int status, String message) {
        Raw raw = Raw.json(status, Json.map("error", message));
        raw.headers.put("X-Reqid", Long.toHexString(System.nanoTime()));
        return raw;
    }

    /**
     * Qiniu's form upload: parts file, key, token, crc32. Checks the token (signature, deadline,
     * fsizeLimit) and the crc32, stores the bytes under the key and answers key and etag hash.
     */
    private Object upload(Req r) throws Exception {
        Map<String, Part> parts = multipart(r);
        Part file = parts.get("file");
        if (file == null) {
            return qiniuError(400, "file is empty");
        }
        String token = parts.containsKey("token") ? parts.get("token").text() : "";
        String[] t = token.split(":");
        if (t.length != 3 || !ACCESS_KEY.equals(t[0]) || !MessageDigest.isEqual(t[1].getBytes(StandardCharsets.UTF_8),
                b64url(sign(t[2])).getBytes(StandardCharsets.UTF_8))) {
            return qiniuError(401, "bad token");
        }
        JsonObject policy = Json.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        if (Long.parseLong(Json.str(policy, "deadline")) < Store.now() / 1000) {
            return qiniuError(401, "expired token");
        }
        int limit = Json.toInt(Json.str(policy, "fsizeLimit"), 0);
        if (limit > 0 && file.data.length > limit) {
            return qiniuError(413, "exceed FsizeLimit");
        }
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (!String.valueOf(crc.getValue()).equals(parts.get("crc32").text().trim())) {
                return qiniuError(406, "crc32 not match");
            }
        }
        String hash = etag(file.data);
        String key = parts.containsKey("key") ? parts.get("key").text() : hash;
        Store.Upload u = new Store.Upload();
        u.bytes = file.data;
        u.hash = hash;
        u.mime = mime(file.data, file.type);
        u.at = Store.now();
        // This stub replaces whatever is already stored under the key, whereas Qiniu refuses a
        // different file under a taken key when the scope names only a bucket.
        store.uploads.put(key, u);
        Raw raw = Raw.json(200, Json.map("key", key, "hash", hash));
        raw.headers.put("X-Reqid", Long.toHexString(System.nanoTime()));
        return raw;
    }

    /** Qiniu's etag: urlsafe base64 of 0x16 + sha1(data), or 0x96 + sha1(sha1 of each 4 MB block). */
    static String etag(byte[] data) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] out;
        if (data.length <= BLOCK) {
            byte[] d = sha1.digest(data);
            out = new byte[21];
            out[0] = 0x16;
            System.arraycopy(d, 0, out, 1, 20);
        } else {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += BLOCK) {
                all.write(sha1.digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))));
            }
            byte[] d = sha1.digest(all.toByteArray());
            out = new byte[21];
            out[0] = (byte) 0x96;
            System.arraycopy(d, 0, out, 1, 20);
        }
        return b64url(out);
    }

    private static String mime(byte[] d, String declared) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 11 && d[0] == 'R' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        return declared.isEmpty() ? "application/octet-stream" : declared;
    }

    static final class Part {
        String type = "";
        byte[] data = new byte[0];

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Parts of a multipart/form-data body by name. */
    static Map<String, Part> multipart(Req r) {
        Map<String, Part> out = new LinkedHashMap<>();
        String boundary = null;
        for (String p : r.contentType.split(";")) {
            String s = p.trim();
            if (s.toLowerCase().startsWith("boundary=")) {
                boundary = s.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return out;
        }
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int n = lower.indexOf(" name=\"");
                    if (n < 0) {
                        n = lower.indexOf(";name=\"");
                    }
                    if (n >= 0) {
                        int from = n + " name=\"".length();
                        name = line.substring(from, line.indexOf('"', from));
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring("content-type:".length()).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name != null) {
                out.put(name, part);
            }
            pos = next + 2;
        }
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET /files/<key>: an upload, a seed image (drawn), or the update package. */
    private Object file(Req r) throws IOException {
        String key = r.vars.get("*");
        Store.Upload u = store.uploads.get(key);
        if (u != null) {
            return new Raw(200, u.mime, u.bytes);
        }
        if (store.seedImages.contains(key)) {
            return new Raw(200, "image/png", png(key));
        }
        if (key.equals(store.version.get("file"))) {
            return new Raw(200, "application/vnd.android.package-archive", updatePackage());
        }
        return new Raw(404, "text/plain; charset=utf-8", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
    }

    /** A 320×200 PNG of one colour chosen from the key. */
    static byte[] png(String key) throws IOException {
        int h = Math.abs(key.hashCode());
        float hue = (h % 360) / 360f;
        int rgb = java.awt.Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[320];
        Arrays.fill(row, rgb);
        for (int y = 0; y < 200; y++) {
            img.setRGB(0, y, 320, 1, row, 0, 320);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The downloadable "package" of the advertised version: a small zip naming it. */
    private byte[] updatePackage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("VERSION"));
            zip.write((newestName() + " (" + newestCode() + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private String newestName() {
        return System.getProperty("stub.version", String.valueOf(store.version.get("name")));
    }

    private int newestCode() {
        return Json.toInt(System.getProperty("stub.versionCode", String.valueOf(store.version.get("code"))), 1);
    }

    /** Compares dotted version names ("1.10" > "1.9"). */
    static int compareNames(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Json.toInt(x[i].replaceAll("\\D", ""), 0) : 0;
            int q = i < y.length ? Json.toInt(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /**
     * V1: version (name) and builderNum (code) of the app against the newest version of this
     * server (seed "version", or -Dstub.version / -Dstub.versionCode / -Dstub.minVersionCode /
     * -Dstub.downloadUrl, read on every call).
     */
    private Object version(Req r) {
        String name = newestName();
        int code = newestCode();
        int minCode = Json.toInt(System.getProperty("stub.minVersionCode", String.valueOf(store.version.get("minCode"))), 1);
        String clientName = r.param("version");
        String clientCodeText = r.param("builderNum");
        boolean need;
        boolean required;
        if (clientCodeText.trim().matches("\\d+")) {
            int clientCode = Integer.parseInt(clientCodeText.trim());
            need = clientCode < code;
            required = need && clientCode < minCode;
        } else {
            need = compareNames(clientName, name) < 0;
            required = false;
        }
        String url = System.getProperty("stub.downloadUrl", "");
        if (url.isEmpty()) {
            url = Views.url(r, String.valueOf(store.version.get("file")));
        }
        return Json.map("isNeed", need, "isRequired", required, "downloadUrl", need ? url : "",
                "versionName", name, "versionCode", code);
    }

    /** MS1: the user's notifications, newest first, paged (as an array; date in epoch ms). */
    private Object messages(Req r) {
        String uid = r.var("userId");
        List<Store.Notification> mine = new ArrayList<>();
        for (Store.Notification n : store.notifications) {
            if (n.userId.equals(uid)) {
                mine.add(n);
            }
        }
        mine.sort((x, y) -> Long.compare(y.date, x.date));
        List<Object> out = new ArrayList<>();
        for (Store.Notification n : Store.page(mine, r.page(), r.size())) {
            out.add(Json.map("id", n.id, "title", "系统通知", "content", n.content, "date", n.date));
        }
        return out;
    }
}
