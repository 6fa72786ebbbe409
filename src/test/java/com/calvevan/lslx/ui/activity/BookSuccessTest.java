package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J47: the booking result of a paid order and of a sign-up, and its buttons. */
public class BookSuccessTest extends AppTest {

    private static BookSuccessActivity open(String orderNum, String type) {
        BookSuccessActivity activity = Robolectric.buildActivity(BookSuccessActivity.class,
                new Intent().putExtra("id", orderNum).putExtra("type", type)).setup().get();
        waitFor(() -> orderNum.equals(text(activity, R.id.order_num)));
        return activity;
    }

    /** A tap; ButterKnife's click listener takes the next tap only after the main looper has run. */
    @Test
    public void bookingResultShowsTheOrderAndLeadsOn() throws Exception {
        // The seeded user's paid order for the coffee workshop (two tickets of ¥128, Alipay); only read.
        login("13800000001", SEED_PASSWORD);
        JSONArray orders = new JSONObject(call("GET", "/orders?page=1&size=10", null)).getJSONArray("data");
        String paid = null;
        for (int i = 0; i < orders.length(); i++) {
            if ("1002".equals(orders.getJSONObject(i).getString("actId"))) {
                paid = orders.getJSONObject(i).getString("orderNo");
            }
        }
        BookSuccessActivity activity = open(paid, "2");
        assertEquals("林先生", text(activity, R.id.name));
        assertEquals("13800000001", text(activity, R.id.phone));
        assertEquals("¥256", text(activity, R.id.order_price));
        assertEquals("支付宝", text(activity, R.id.pay_type));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_to_order_detail).getVisibility());

        click(activity, R.id.btn_to_order_detail);
        Intent detail = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(paid, detail.getStringExtra("id"));
        click(activity, R.id.btn_return);
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("item", -1));
        click(activity, R.id.btn_back);
        assertTrue(activity.isFinishing());

        // A sign-up for a personal activity (paid on site): no price, pay type or detail button.
        String phone = loginNewUser();
        String signUp = new JSONObject(call("POST", "/orders/add/for/personal/activity",
                "{\"activityId\":\"2002\",\"contactName\":\"小周\",\"contactMobile\":\"" + phone + "\"}"))
                .getJSONObject("data").getString("orderNum");
        BookSuccessActivity personal = open(signUp, "1");
        assertEquals("小周", text(personal, R.id.name));
        assertEquals(phone, text(personal, R.id.phone));
        assertEquals(View.GONE, personal.findViewById(R.id.total_price_container).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.pay_type_container).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.btn_to_order_detail).getVisibility());

        // opened without a type: the personal result, with the order's details only
        BookSuccessActivity untyped = open(signUp, null);
        assertEquals("小周", text(untyped, R.id.name));
    }
}
