/*
 * Tests OrderDetailActivity for orders in each status: the header text, which buttons show,
 * paying, cancelling, deleting, buying again and the refund dialog. Orders come either from
 * placeOrder and confirmOrder as a fresh user, or from the seeded user 13800000001 through
 * seededOrder. The seeded orders are only read, except in deleteOrBuyAgainARefundedOrExpiredOrder.
 * That test swaps the shared server field for a private StubServer, so its deletions stay out of
 * the other tests, and restores the field in finally. open only returns once both the status and
 * the title text are non-empty.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** J49 an order's detail, J50 paying, J51 cancelling, J53 buying again and J54 the refund call from it, and its status rules. */
public class OrderDetailTest extends AppTest {

    private static OrderDetailActivity open(String orderNum) {
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("id", orderNum)).setup().get();
        // Both texts are checked so that assertions run on a fully bound screen, not one where
        // only part of the answer is shown yet.
        waitFor(() -> !text(activity, R.id.order_status).isEmpty() && !text(activity, R.id.act_title).isEmpty());
        return activity;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The seeded user 13800000001's order for an activity (logged in as that user); only read. */
    private static String seededOrder(String activityId) throws Exception {
        // Logging in replaces the current session, so later calls in the test act as the seeded
        // user.
        login("13800000001", SEED_PASSWORD);
        JSONArray orders = new JSONObject(call("GET", "/orders?page=1&size=10", null)).getJSONArray("data");
        String found = null;
        // Only the first page of ten orders is scanned; if several match, the last one wins, and
        // null is returned when none does.
        for (int i = 0; i < orders.length(); i++) {
            if (activityId.equals(orders.getJSONObject(i).getString("actId"))) {
                found = orders.getJSONObject(i).getString("orderNo");
            }
        }
        return found;
    }

    @Test
    public void showAnUnpaidOrder() throws Exception {
        loginNewUser();
        // Two tickets of sku 1101 for activity 1001, confirmed, so the screen shows a placed order
        // of two items.
        String order = placeOrder("1001", "1101", 2);
        confirmOrder(order);
        OrderDetailActivity activity = open(order);
        assertEquals("陆家嘴城市定向赛", text(activity, R.id.act_title));
        assertTrue(text(activity, R.id.date).matches("\\d{4}-\\d{2}-\\d{2} 09:00"));
        assertEquals("小周", text(activity, R.id.user_name));
        assertEquals("上海市浦东新区陆家嘴环路1000号", text(activity, R.id.act_address));
        LinearLayout tickets = (LinearLayout) activity.findViewById(R.id.ticket_container);
        assertEquals(1, tickets.getChildCount());
        assertEquals("成人票", ((TextView) tickets.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("x2", ((TextView) tickets.getChildAt(0).findViewById(R.id.size)).getText().toString());
        assertEquals("¥198", text(activity, R.id.total_price));
        assertEquals("共2件商品 需付款：", activity.mSize.getText().toString());

        // Unloaded (no answer), its 去支付 does nothing.
        backendGone();
        OrderDetailActivity unloaded = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("id", order)).setup().get();
        finishRequests();
        click(unloaded, R.id.btn_pay);
        assertFalse(unloaded.isFinishing());
    }

    @Test
    public void payAnUnpaidOrderFromTheDetail() throws Exception {
        loginNewUser();
        String order = placeOrder("1008", "1801", 1);
        confirmOrder(order);
        OrderDetailActivity activity = open(order);
        assertEquals("去支付", text(activity, R.id.btn_pay));
        clearAlipayRepeatWindow();
        activity.findViewById(R.id.btn_pay).performClick();
        // Up to 30000 ms is allowed for the failure toast; afterwards the backend status of the
        // order is still "1", so the failed payment changed nothing.
        waitFor(() -> "支付失败".equals(toast()), 30000);
        assertFalse(activity.isFinishing());
        assertEquals("1", orderStatus(order));
    }

    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        loginNewUser();
        // Unlike the pay test, this order is not confirmed before the detail is opened.
        String order = placeOrder("1008", "1801", 1);
        OrderDetailActivity activity = open(order);
        assertEquals("取消订单", text(activity, R.id.btn_cancel));
        activity.findViewById(R.id.btn_cancel).performClick();
        waitFor(activity::isFinishing);
        // Cancelling posts a sticky BusEvent with key "order_delete" before the screen finishes.
        assertEquals("order_delete", EventBus.getDefault().getStickyEvent(BusEvent.class).getKey());
        assertTrue(call("GET", "/orders/" + order + "/detail", null).contains("订单不存在"));
    }

    @Test
    public void buyACancelledOrderAgain() throws Exception {
        // The seeded order for 1008 is a cancelled one, so its pay button offers buying again,
        // which opens BookActivity with the activity id and type "2".
        OrderDetailActivity activity = open(seededOrder("1008"));
        assertEquals("再次购买", text(activity, R.id.btn_pay));
        activity.findViewById(R.id.btn_pay).performClick();
        Intent next = nextStarted(activity);
        assertEquals(BookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1008", next.getStringExtra("extra_act_id"));
        assertEquals("2", next.getStringExtra("type"));
    }

    @Test
    public void deleteOrBuyAgainARefundedOrExpiredOrder() throws Exception {
        StubServer shared = server;
        // a server of its own, since these seeded orders get deleted
        server = StubServer.start(0);
        try {
            System.setProperty("lslx.base.url", server.baseUrl() + "/");
            // refunded (6) and expired (7)
            for (String activityId : new String[]{"1001", "1007"}) {
                String order = seededOrder(activityId);
                OrderDetailActivity activity = open(order);
                // For these orders the pay button buys again and the price view acts as the delete
                // button, so one order goes through both actions.
                click(activity, R.id.btn_pay);
                assertEquals(BookActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
                click(activity, R.id.price);
                waitFor(activity::isFinishing);
                assertTrue(call("GET", "/orders/" + order + "/detail", null).contains("订单不存在"));
            }
        } finally {
            server.stop();
            server = shared;
        }
    }

    @Test
    public void askForARefundByPhone() throws Exception {
        OrderDetailActivity activity = open(seededOrder("1002"));
        activity.findViewById(R.id.btn_return_pay).performClick();
        // A condition that is true at once is passed before looking up the dialog by tag.
        waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("拨打客服申请退款", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The confirm button only prepares a dial intent with the service number; nothing is
        // called.
        assertEquals("tel:000-00000000", dial.getDataString());
    }

    @Test
    public void statusHeadersAndButtons() throws Exception {
        // Paid (Alipay, refundable), cancelled, expired and refunded: the seeded user's orders.
        String paidNo = seededOrder("1002");
        OrderDetailActivity paid = open(paidNo);
        assertEquals("已付款", text(paid, R.id.order_status));
        assertEquals(View.VISIBLE, visibility(paid, R.id.order_info));
        assertEquals(paidNo, text(paid, R.id.order_num));
        assertEquals("支付宝", text(paid, R.id.pay_type));
        assertEquals(View.GONE, visibility(paid, R.id.bottom_container));
        assertEquals(View.VISIBLE, visibility(paid, R.id.btn_return_pay));
        // Pairs of activity id and expected header; all three ended orders share the same buttons
        // checked below.
        String[][] ended = {{"1008", "已取消"}, {"1007", "已取消"}, {"1001", "已退款"}};
        for (String[] e : ended) {
            OrderDetailActivity activity = open(seededOrder(e[0]));
            assertEquals(e[1], text(activity, R.id.order_status));
            assertEquals("删除订单", text(activity, R.id.price));
            assertEquals("再次购买", text(activity, R.id.btn_pay));
            assertEquals(View.GONE, visibility(activity, R.id.btn_cancel));
            assertEquals(View.GONE, visibility(activity, R.id.btn_return_pay));
        }

        // Unpaid, and paid free of charge (no refund to ask for).
        loginNewUser();
        OrderDetailActivity unpaid = open(placeOrder("1008", "1801", 1));
        assertEquals("等待买家付款", text(unpaid, R.id.order_status));
        assertEquals("¥39", text(unpaid, R.id.price));
        assertEquals("去支付", text(unpaid, R.id.btn_pay));
        assertEquals(View.VISIBLE, visibility(unpaid, R.id.rdg_pay_type));
        assertEquals(View.GONE, visibility(unpaid, R.id.order_info));
        // A free ticket (activity 1003, sku 1301), once confirmed, is paid but has nothing to
        // refund, so the refund button stays hidden.
        String free = placeOrder("1003", "1301", 1);
        confirmOrder(free);
        OrderDetailActivity freePaid = open(free);
        assertEquals("已付款", text(freePaid, R.id.order_status));
        assertEquals(View.GONE, visibility(freePaid, R.id.btn_return_pay));
    }
}
