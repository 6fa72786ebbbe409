/*
 * Tests the order confirmation screen: totals and item rows, paying a priced order, booking a free
 * one, opening the refund notice, and the contact-field checks that run before payment. Each test
 * logs in a new user, places an order with placeOrder, and opens ConfirmOrderActivity on the order
 * number through open, which returns only once the activity title has loaded. Outcomes are checked
 * through the next started intent and, where relevant, through the order status or pay type read
 * back from the backend.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J45 confirming and paying an order, J46 the refund notice, and the contact checks. */
public class ConfirmOrderTest extends AppTest {

    /**
     * Waits for the title, so assertions run against a screen whose order has loaded.
     */
    private static ConfirmOrderActivity open(String orderNum, String title) {
        ConfirmOrderActivity activity = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("id", orderNum)).setup().get();
        waitFor(() -> title.equals(text(activity, R.id.act_title)));
        return activity;
    }

    /**
     * All three fields are always set, blanks included, so each check starts from a known state.
     */
    private static void fill(ConfirmOrderActivity activity, String name, String phone, String company) {
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_company)).setText(company);
    }

    @Test
    public void payWithAlipayFailsHereAndLeavesTheOrderUnpaid() throws Exception {
        String phone = loginNewUser();
        // An order of 2 shows as 共2件商品 and as x2 on its single row.
        String order = placeOrder("1001", "1101", 2);
        ConfirmOrderActivity activity = open(order, "陆家嘴城市定向赛");
        assertEquals("共2件商品 需付款：", text(activity, R.id.ticket_price));
        // total_price and price show the same total.
        assertEquals("¥198.0", text(activity, R.id.total_price));
        assertEquals("¥198.0", text(activity, R.id.price));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.order_info_container);
        assertEquals(1, rows.getChildCount());
        assertEquals("成人票", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("x2", ((TextView) rows.getChildAt(0).findViewById(R.id.size)).getText().toString());
        // The payment choice is shown for a priced order; it is hidden for a free one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rdg_pay_type).getVisibility());

        fill(activity, "小周", phone, "万象科技");
        clearAlipayRepeatWindow();
        activity.findViewById(R.id.btn_pay).performClick();
        // The SDK can't reach Alipay from here and answers unpaid (4000) after trying for a while.
        waitFor(() -> "支付失败".equals(toast()), 30000);
        // After the failed payment the screen closes and opens the order's detail; the order
        // status stays "1".
        assertTrue(activity.isFinishing());
        Intent next = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getStringExtra("id"));
        assertEquals("1", orderStatus(order));
    }

    @Test
    public void aFractionalTotalShowsWhole() throws Exception {
        loginNewUser();
        ConfirmOrderActivity activity = open(placeOrder("1007", "1702", 1), "亲子烘焙课");
        // A total with a fraction keeps it: ¥58.5 on both price views.
        assertEquals("¥58.5", text(activity, R.id.total_price));
        assertEquals("¥58.5", text(activity, R.id.price));
    }

    @Test
    public void aFreeOrderIsBookedWithoutPaying() throws Exception {
        String phone = loginNewUser();
        String order = placeOrder("1003", "1301", 1);
        ConfirmOrderActivity activity = open(order, "职场英语角");
        assertEquals("¥0.0", text(activity, R.id.total_price));
        // A free order hides both the payment choice and the refund-notice button.
        assertEquals(View.GONE, activity.findViewById(R.id.rdg_pay_type).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_return).getVisibility());

        fill(activity, "小周", phone, "万象科技");
        activity.findViewById(R.id.btn_pay).performClick();
        // Paying a free order finishes without any payment, opens BookSuccessActivity with type
        // "2" and isFreeOrder, and the order status becomes "4".
        waitFor(activity::isFinishing);
        Intent next = nextStarted(activity);
        assertEquals(BookSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getStringExtra("id"));
        assertEquals("2", next.getStringExtra("type"));
        assertTrue(next.getBooleanExtra("isFreeOrder", false));
        assertEquals("4", orderStatus(order));
    }

    @Test
    public void refundNoticeOpensFromTheConfirmation() throws Exception {
        loginNewUser();
        ConfirmOrderActivity activity = open(placeOrder("1008", "1801", 1), "摄影入门讲座");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_return).getVisibility());
        activity.findViewById(R.id.btn_return).performClick();
        Intent next = nextStarted(activity);
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        // type 1 makes AgreementActivity show the refund_notice text, titled 退款须知.
        assertEquals(1, next.getIntExtra("type", 0));
        AgreementActivity notice = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        assertEquals(notice.getString(R.string.refund_notice), text(notice, R.id.agreement_text));
        assertEquals("退款须知", ((TextView) notice.getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).getText().toString());
    }

    @Test
    public void contactChecks() throws Exception {
        loginNewUser();
        String order = placeOrder("1008", "1801", 1);
        ConfirmOrderActivity activity = open(order, "摄影入门讲座");
        // Each row holds name, phone, company and the expected toast. The fields are checked in
        // the order name, phone, company, then phone format; the 7-digit phone in the last row
        // fails the format check.
        String[][] steps = {
                {"", "", "", "请先填写姓名"},
                {"小周", "", "", "请先填写手机号码"},
                {"小周", "13900000000", "", "请先填写公司地址"},
                {"小周", "1390000", "万象科技", "手机格式不正确"},
        };
        for (String[] step : steps) {
            fill(activity, step[0], step[1], step[2]);
            activity.findViewById(R.id.btn_pay).performClick();
            waitFor(() -> true);
            assertEquals(step[3], toast());
        }
        waitFor(() -> true);
        // None of the failed checks closed the screen or started another, and the order's payType
        // is still empty at the backend.
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));
        assertEquals("", new org.json.JSONObject(call("GET", "/orders/" + order + "/detail", null)).getJSONObject("data").getString("payType"));

        // Filled in, the order is confirmed; its payment details can't be had after that, so its detail opens.
        fill(activity, "小周", "13900000000", "万象科技");
        activity.findViewById(R.id.btn_pay).performClick();
        backendGone();
        waitFor(activity::isFinishing);
        Intent next = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getStringExtra("id"));
    }
}
