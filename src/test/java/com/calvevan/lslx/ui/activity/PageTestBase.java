package com.calvevan.lslx.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordatro.calvevan.libs.session.Session;

import java.io.IOException;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the activity page tests: opening the pages and arranging state at the backend. */
abstract class PageTestBase extends AppTest {

    static final long HOUR = 3600_000L;

    /** Noon, two days from now. */
    static long inTwoDays() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 2);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    static ActDetailActivity official(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra("extra_act_id", id);
        ActDetailActivity page = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();
        waitFor(() -> text(page, R.id.act_title).length() > 0);
        return page;
    }

    static ActPersonDetailActivity personal(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPersonDetailActivity.class).putExtra("extra_act_id", id);
        ActPersonDetailActivity page = Robolectric.buildActivity(ActPersonDetailActivity.class, intent).setup().get();
        waitFor(() -> text(page, R.id.person_act_title).length() > 0);
        return page;
    }

    /** Waits for the laid-out row of a list whose view textId shows this text. */
    static View row(ListView list, int textId, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(textId) != null && text.equals(text(row, textId))) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The envelope's data of a backend answer. */
    static JsonElement data(String body) {
        return JsonParser.parseString(body).getAsJsonObject().get("data");
    }

    /** The current user publishes a personal activity (times in epoch ms); returns its id. */
    static String publish(String title, long start, long end, int limit, String per) throws IOException {
        String body = String.format("{\"title\":\"%s\",\"location\":\"上海中心大厦B2\",\"content\":\"%s的介绍\",\"numOfPeople\":\"%d\","
                + "\"per\":\"%s\",\"startTime\":\"%d\",\"endTime\":\"%d\",\"pictures\":[\"seed/act-2001-1.png\",\"seed/act-2001-2.png\"]}",
                title, title, limit, per, start, end);
        return data(call("POST", "/personal/activities", body)).getAsJsonObject().get("id").getAsString();
    }

    /** The current user signs up for a personal activity. */
    static void signUp(String actId) throws IOException {
        call("POST", "/orders/add/for/personal/activity", "{\"activityId\":\"" + actId
                + "\",\"contactName\":\"张三\",\"contactMobile\":\"13900000000\"}");
    }

    /** The current user takes a free ticket of official activity 1003 and confirms it; returns the order's number. */
    static String enrolIn1003() throws IOException {
        String date = data(call("GET", "/official/activities/1003/ticket", null)).getAsJsonObject()
                .getAsJsonArray("dateList").get(0).getAsString();
        String order = data(call("POST", "/orders/add/for/official/activity", "{\"activityId\":\"1003\",\"date\":\"" + date
                + "\",\"orderSkuReqEntityList\":[{\"skuId\":\"1301\",\"number\":1}]}")).getAsJsonObject().get("orderNum").getAsString();
        call("POST", "/orders/" + order + "/confirm/pay", "{\"contactName\":\"张三\",\"contactMobile\":\"13900000000\",\"payType\":\"1\"}");
        return order;
    }

    /** A view of the page's title bar. */
    static View bar(android.support.v7.app.AppCompatActivity page, int id) {
        return page.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** The resource an ImageView's picture was loaded from. */
    static int icon(View image) {
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The current user comments (replyTo "" for a top-level comment); returns the comment's id. */
    static String comment(String actId, String type, String text, String replyTo) throws IOException {
        String body = String.format("{\"activityId\":\"%s\",\"activityType\":\"%s\",\"commentContent\":\"%s\",\"replyCommentId\":\"%s\"}",
                actId, type, text, replyTo);
        return data(call("POST", "/comments/add", body)).getAsJsonObject().get("commentId").getAsString();
    }

    /**
     * The current user joins building 301, and the session gets what the Mine tab's user load sets
     * (Session.buildingName = the building's name).
     */
    static void joinBuilding() throws IOException {
        String uid = Session.getInstance().userId;
        JsonObject user = data(call("POST", "/users/" + uid, "{\"userId\":\"" + uid + "\",\"building\":{\"buildingId\":\"301\"}}")).getAsJsonObject();
        Session.getInstance().buildingName = user.getAsJsonObject("building").get("buildingName").getAsString();
    }

    /** Logs in as another seeded user. */
    static void loginAs(String phone) {
        login(phone, SEED_PASSWORD);
    }

    /** The user id of the current login. */
    static String me() {
        return Session.getInstance().userId;
    }

    static void sleepUntil(long time) throws InterruptedException {
        long left = time - System.currentTimeMillis();
        if (left > 0) {
            Thread.sleep(left);
        }
    }
}
