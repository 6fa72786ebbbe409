package com.calvevan.lslx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.services.core.ServiceSettings;
import com.calvevan.lslx.login.LoginManager;
import com.tordatro.calvevan.libs.session.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the tests that drive the app's screens: one stand-in backend for the whole run, the
 * app's settings pointed at it (base URL, upload host, and the JVM's HTTP proxy for the outside
 * hosts the code names), and the app's process-wide state (session, login manager, event bus)
 * cleared before each test as a new process would start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Password of the seeded users 13800000001..4. */
    protected static final String SEED_PASSWORD = "123456";
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    protected static StubServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        System.setProperty("lslx.upload.host", "127.0.0.1:" + server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // AMap's search SDK on plain HTTP, so the proxy above takes its POI search to the stand-in
        ServiceSettings.getInstance().setProtocol(ServiceSettings.HTTP);
        setStatic(Session.class, "instance", null);
        setStatic(LoginManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // ButterKnife's click debounce, re-enabled by a post that a test ending right after a click leaves unrun
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the app's LoginManager, as the login screen does. */
    protected static void login(String phone, String password) {
        String before = Session.getInstance().token;
        LoginManager.getInstance().login(phone, password);
        // a new login gives a new token (the one of an earlier login is already there)
        waitFor(() -> Session.getInstance().token != null && !Session.getInstance().token.equals(before) && Session.getInstance().userId != null);
    }

    /** A phone number no account has yet. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Registers a new account straight at the backend (SMS code, then signup) and logs it in. */
    protected static String loginNewUser() throws IOException {
        String phone = newPhone();
        call("POST", "/sms/send/user/signup/verify/code/for/" + phone, "{}");
        call("POST", "/users/signup", "{\"mobile\":\"" + phone + "\",\"password\":\"" + SEED_PASSWORD
                + "\",\"sms_verify_code\":\"" + server.lastSmsCode(phone) + "\"}");
        login(phone, SEED_PASSWORD);
        return phone;
    }

    /** Adds a building at lat/lng as a new user (who becomes its first member, and stays logged in); returns its id. */
    protected static String newBuilding(String name, String address, String lat, String lng) throws Exception {
        loginNewUser();
        String body = new org.json.JSONObject().put("buildingTitle", name).put("buildingAddress", address)
                .put("latitude", lat).put("longitude", lng).toString();
        return new org.json.JSONObject(call("POST", "/buildings/add", body)).getJSONObject("data").getString("buildingId");
    }

    /** A plain request to the backend with the current login's cookie; returns the body. */
    protected static String call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (Session.getInstance().cookie != null) {
            c.setRequestProperty("Cookie", Session.getInstance().cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
