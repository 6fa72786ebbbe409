package com.calvevan.lslx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.services.core.ServiceSettings;
import com.calvevan.lslx.login.LoginManager;
import com.tordatro.calvevan.libs.http.builder.RequestCall;
import com.tordatro.calvevan.libs.session.Session;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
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
    /** The clock at the last Alipay call the tests allowed for (see clearAlipayRepeatWindow). */
    private static long alipayClock;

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
        // Butter Knife drops clicks until a posted runnable re-enables them; a test that ended
        // before its looper ran it would leave every later test's clicks ignored.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Lets the requests the test left running answer and runs what they post, so that no answer
     * lands in the next test, whose setup would lay out this test's views.
     */
    @After
    public void finishRequests() throws Exception {
        Dispatcher dispatcher = httpClient().dispatcher();
        // A request still running after 10 s is left; the test itself has passed or failed already.
        idleUntil(() -> dispatcher.runningCallsCount() == 0, 10000);
        // The last answers posted their results as they finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's one OkHttp client (RequestCall's), which every request goes through. */
    protected static OkHttpClient httpClient() throws Exception {
        Field client = RequestCall.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        return (OkHttpClient) client.get(null);
    }

    /** Clicks the view and runs what the click posted (ButterKnife clicks need that before the next one). */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of that id and runs what the click posted. */
    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The text of the TextView of that id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of that id under view (a list row, a bar). */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** True when a shown TextView under root (e.g. a list's empty view) has exactly this text. */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    /** The same with another timeout, for slow outside SDKs (Alipay's takes seconds to give up here). */
    protected static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        assertTrue("timed out waiting", idleUntil(condition, timeoutMillis));
    }

    /** Runs the main looper until the condition holds, or tells that the time ran out first. */
    private static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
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
        // Every sign-in gets a new token, so a second login in one test waits for its own.
        waitFor(() -> Session.getInstance().token != null && !Session.getInstance().token.equals(before)
                && Session.getInstance().userId != null);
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

    /** Books count tickets of one SKU of an official activity on its first open day, at the backend; returns the order number. */
    protected static String placeOrder(String activityId, String skuId, int count) throws Exception {
        JSONObject tickets = new JSONObject(call("GET", "/official/activities/" + activityId + "/ticket", null)).getJSONObject("data");
        String body = "{\"activityId\":\"" + activityId + "\",\"date\":\"" + tickets.getJSONArray("dateList").getString(0)
                + "\",\"orderSkuReqEntityList\":[{\"skuId\":\"" + skuId + "\",\"number\":" + count + "}]}";
        return new JSONObject(call("POST", "/orders/add/for/official/activity", body)).getJSONObject("data").getString("orderNum");
    }

    /** Confirms an order for Alipay at the backend, as the confirmation screen does before paying. */
    protected static void confirmOrder(String orderNum) throws IOException {
        call("POST", "/orders/" + orderNum + "/confirm/pay",
                "{\"contactName\":\"小周\",\"contactMobile\":\"13900000000\",\"companyName\":\"万象科技\",\"payType\":\"1\"}");
    }

    /** The order's status at the backend. */
    protected static String orderStatus(String orderNum) throws Exception {
        return new JSONObject(call("GET", "/orders/" + orderNum + "/detail", null)).getJSONObject("data").getString("status");
    }

    /**
     * Alipay's SDK answers "重复请求" (5000) to a call within 3 s, by SystemClock.elapsedRealtime(), of
     * its previous one, which it remembers across tests while the clock starts again in each: moves
     * the clock past every earlier call so that the next one is answered as a first call.
     */
    protected static void clearAlipayRepeatWindow() {
        long now = SystemClock.elapsedRealtime();
        long target = Math.max(now, alipayClock) + 4000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(target - now));
        alipayClock = target;
    }

    /** Adds a building at lat/lng as a new user (who becomes its first member, and stays logged in); returns its id. */
    protected static String newBuilding(String name, String address, String lat, String lng) throws Exception {
        loginNewUser();
        String body = new org.json.JSONObject().put("buildingTitle", name).put("buildingAddress", address)
                .put("latitude", lat).put("longitude", lng).toString();
        return new org.json.JSONObject(call("POST", "/buildings/add", body)).getJSONObject("data").getString("buildingId");
    }

    /** Points the app, for the rest of this test, at a port where no backend answers: its requests fail with no answer. */
    protected static void backendGone() throws IOException {
        StubServer gone = StubServer.start(0);
        gone.stop();
        System.setProperty("lslx.base.url", gone.baseUrl() + "/");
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
