/*
 * Opens official activity pages through the base class's helpers and checks what the backend's
 * answer fills in: title, place, time, price, banner, detail blocks, info rows, joined users and
 * the first reviews. A sticky payment event rebuilds the page, and a detail of an unknown type is
 * dropped. The info rows lead to a web page or the dialer. The join button's text and enabled
 * state follow the activity's status and whether the user has enrolled.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** J28 and J38: the official activity page and its info rows; the join button by status. */
public class ActDetailTest extends PageTestBase {

    /** Points the app, for the rest of the test, at a server that gives every request this answer. */
    static HttpServer answerAll(String body) throws IOException {
        // Port 0 lets the system pick a free port, which is then read back for the base URL.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // The length sent is the UTF-8 byte count, which differs from the character count for
            // Chinese text.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        // The property is left set, so every later request in the test goes here, and the caller
        // must stop the server.
        System.setProperty("lslx.base.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        return fake;
    }

    @Test
    public void officialPageShowsTheActivity() throws Exception {
        ActDetailActivity page = official("1001");
        // The page fills in after the backend answers, so the test waits until the review list has
        // rows.
        waitFor(() -> ((LinearLayout) page.findViewById(R.id.review_list)).getChildCount() > 0);
        assertEquals("陆家嘴城市定向赛", text(page, R.id.act_title));
        assertEquals("上海市浦东新区陆家嘴环路1000号", text(page, R.id.location));
        assertTrue(text(page, R.id.time).matches("\\d{4}\\.\\d\\d\\.\\d\\d 09:00-\\d{4}\\.\\d\\d\\.\\d\\d 17:00"));
        assertEquals("49元起", text(page, R.id.price));
        assertTrue(((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount() >= 2);
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.act_detail_container)).getChildCount());
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.property_layout)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_layout).getVisibility());
        assertTrue(((LinearLayout) page.findViewById(R.id.join_user_container)).getChildCount() > 0);
        assertEquals("报名", text(page, R.id.btn_join));
        assertEquals("评价（3）", text(page, R.id.review_title));
        View first = ((LinearLayout) page.findViewById(R.id.review_list)).getChildAt(0);
        assertEquals("去年参加过，路线很有意思！", text(first, R.id.review_content));
        assertEquals("阿敏", text(first, R.id.user_name));
        // The title counts three reviews but only two are listed, and the see-more button is shown
        // for the rest.
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.review_list)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_see_more).getVisibility());

        // a payment elsewhere reloads the page, which is built anew
        Object banner = ((ViewPager) page.findViewById(R.id.pager)).getAdapter();
        EventBusUtil.postSticky(new BusEvent("event_pay_success"));
        // A new adapter shows the page was rebuilt, and the unchanged row counts show that nothing
        // was added twice.
        waitFor(() -> ((ViewPager) page.findViewById(R.id.pager)).getAdapter() != banner);
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.property_layout)).getChildCount());
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.act_detail_container)).getChildCount());

        // a detail of a type the page doesn't know is left out
        JsonObject answer = JsonParser.parseString(call("GET", "/official/activities/1001", null)).getAsJsonObject();
        // The backend's own answer, with one extra type-4 detail, is served from the local server,
        // and the new page still has only the three known blocks.
        answer.getAsJsonObject("data").getAsJsonArray("details").add(JsonParser.parseString("{\"type\":4,\"text\":\"视频\"}"));
        HttpServer fake = answerAll(answer.toString());
        assertEquals(3, ((LinearLayout) official("1001").findViewById(R.id.act_detail_container)).getChildCount());
        fake.stop(0);
    }

    @Test
    public void infoRowsOpenTheWebPageOrTheDialer() {
        ActDetailActivity page = official("1001");
        LinearLayout rows = (LinearLayout) page.findViewById(R.id.property_layout);
        // Row 0 holds the tips, row 1 the notice link and row 2 the phone number.
        assertEquals("温馨提示", text(rows.getChildAt(0), R.id.title));
        assertEquals("请穿运动鞋，自备饮用水", text(rows.getChildAt(0), R.id.act_tips));
        assertEquals("报名须知", text(rows.getChildAt(1), R.id.name));
        assertEquals("021-55550101", text(rows.getChildAt(2), R.id.value));

        // The notice row opens the web view on its URL, and the phone row opens the dialer with a
        // tel: URI.
        click(rows.getChildAt(1));
        Intent web = nextStarted(page);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://share.example/lslx-service/notice.html", web.getStringExtra("extra_uri"));
        click(rows.getChildAt(2));
        Intent dial = nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-55550101", dial.getDataString());
    }

    @Test
    public void joinButtonFollowsTheStatus() throws Exception {
        // A new user is logged in first, so the button reflects that user's enrolment.
        loginNewUser();
        String[][] cases = {{"1004", "活动还未开始报名"}, {"1005", "活动已下线"}, {"1006", "活动已结束"}, {"1003", "报名"}};
        for (String[] c : cases) {
            ActDetailActivity page = official(c[0]);
            // The id is the assertion message, so a failure names the activity; only the 报名 label
            // comes with an enabled button.
            assertEquals(c[0], c[1], text(page, R.id.btn_join));
            assertEquals(c[0], "报名".equals(c[1]), page.findViewById(R.id.btn_join).isEnabled());
        }

        // After enrolling in 1003, the same page reads 已报名 and its button can't be pressed.
        enrolIn1003();
        ActDetailActivity page = official("1003");
        assertEquals("已报名", text(page, R.id.btn_join));
        assertFalse(page.findViewById(R.id.btn_join).isEnabled());
    }
}
