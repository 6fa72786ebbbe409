/*
 * Tests OrderListActivity: ordering and row text, opening a detail, retrying a failed page,
 * paying, long-press deleting and the status labels and buttons. open and seededRows store the
 * activity, list and adapter in fields, which row and the tests then use, so each call replaces
 * the previous screen. Rows are built through adapter.getView with no convertView, independent of
 * layout. Orders come from a fresh user via placeOrder, or from the seeded user 13800000001, whose
 * orders are only read.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.ListScreens;
import com.calvevan.lslx.R;
import com.calvevan.lslx.model.Order;
import com.calvevan.lslx.ui.adapter.OrderListAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J48 my orders, J50 paying, J52 deleting and J53 buying again from the list, and its status rules. */
public class OrderListTest extends AppTest {

    /**
     * Null until open or seededRows has been called.
     */
    private OrderListActivity activity;
    private ListView list;
    private OrderListAdapter adapter;

    /** Opens the list and waits for the first page, of rows orders. */
    private void open(int rows) {
        activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        adapter = (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A count of 0 is already true before the first page arrives, so an empty list also waits
        // for the empty-list text to prove the load finished.
        if (rows == 0) {
            waitFor(() -> "暂无订单".equals(((TextView) activity.findViewById(R.id.tv_empty)).getText().toString()));
        }
        waitFor(() -> adapter.getCount() == rows);
    }

    private View row(int position) {
        return adapter.getView(position, null, list);
    }

    @Test
    public void myOrdersNewestFirstAndOpenOne() throws Exception {
        loginNewUser();
        open(0);
        String unpaid = placeOrder("1001", "1101", 2);
        String free = placeOrder("1003", "1301", 1);
        confirmOrder(free);

        // The free order, placed second, is expected at row 0, ahead of the unpaid one.
        open(2);
        View first = row(0);
        assertEquals("订单编号" + free, text(first, R.id.order_id));
        assertEquals("职场英语角", text(first, R.id.act_title));
        assertEquals("共1件商品 需付款：", text(first, R.id.size));
        assertEquals("¥0", text(first, R.id.total_price));
        View second = row(1);
        assertEquals("订单编号" + unpaid, text(second, R.id.order_id));
        assertEquals("陆家嘴城市定向赛", text(second, R.id.act_title));
        assertEquals("共2件商品 需付款：", text(second, R.id.size));
        assertEquals("¥198", text(second, R.id.total_price));

        // The second row's list position is 1 plus the header count; the id passed is 1.
        list.performItemClick(second, 1 + list.getHeaderViewsCount(), 1);
        Intent next = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unpaid, next.getStringExtra("id"));

        // A page that fails ends the loading and offers a retry.
        backendGone();
        OrderListActivity failed = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RefreshAndLoadMoreListView failedList = (RefreshAndLoadMoreListView) failed.findViewById(R.id.list);
        waitFor(() -> shows((View) failedList.getParent(), "加载失败，点击重试"));
        // The base URL is pointed back at the shared server before retry is tapped, so the retried
        // load succeeds with the same two orders.
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        click(failed.findViewById(R.id.tv_loading_error));
        waitFor(() -> ListScreens.rows(failedList) == 2);
    }

    @Test
    public void payAnUnpaidOrderFromTheList() throws Exception {
        loginNewUser();
        String order = placeOrder("1008", "1801", 1);
        confirmOrder(order);
        open(1);
        View pay = row(0).findViewById(R.id.btn_pay);
        assertEquals("付款", ((TextView) pay).getText().toString());
        clearAlipayRepeatWindow();
        pay.performClick();
        waitFor(() -> "支付失败".equals(toast()), 30000);
        assertEquals("1", orderStatus(order));

        // a row the backend sends with status 5 (awaiting payment too) pays as well
        JSONObject five = new JSONObject(call("GET", "/orders?page=1&size=10", null)).getJSONArray("data").getJSONObject(0);
        adapter.clear();
        adapter.addItems(Collections.singletonList(new Order(five.put("status", "5"))));
        pay = row(0).findViewById(R.id.btn_pay);
        assertEquals("付款", ((TextView) pay).getText().toString());
        // Resetting toasts stops the earlier failure toast from satisfying the next wait before
        // the second tap has had an effect.
        ShadowToast.reset();
        clearAlipayRepeatWindow();
        pay.performClick();
        waitFor(() -> "支付失败".equals(toast()), 30000);
    }

    @Test
    public void deleteAnOrderByLongPress() throws Exception {
        loginNewUser();
        String older = placeOrder("1008", "1801", 1);
        String newer = placeOrder("1001", "1102", 1);
        open(2);
        // A long press on the first row, as the list reports it (after its two header rows).
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), list.getHeaderViewsCount(), 0);
        waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("是否要删除", text(dialog.getView(), R.id.message));
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        waitForToast("删除成功");
        // The newer order was at row 0 and is gone, leaving only the older one.
        assertEquals(1, adapter.getCount());
        assertEquals(older, adapter.getItem(0).getOrderNo());
        JSONArray left = new JSONObject(call("GET", "/orders?page=1&size=10", null)).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(older, left.getJSONObject(0).getString("orderNo"));
    }

    /** The seeded user's orders, one per status they reach (paid, expired, cancelled, refunded); only read. */
    private Map<String, View> seededRows() {
        login("13800000001", SEED_PASSWORD);
        activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        adapter = (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // At least four rows are needed because the seeded user has an order in each of the four
        // statuses checked.
        waitFor(() -> adapter.getCount() >= 4);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Order order = adapter.getItem(i);
            // Keyed by title: a repeated title keeps only its last row, and LinkedHashMap keeps
            // adapter order.
            rows.put(order.getActTitle(), row(i));
        }
        return rows;
    }

    @Test
    public void buyAgainFromTheList() {
        View paid = seededRows().get("手冲咖啡工作坊");
        // From the list, buying a paid order again opens ActDetailActivity for 1002, whereas the
        // detail screen opens BookActivity.
        paid.findViewById(R.id.btn_pay).performClick();
        Intent next = nextStarted(activity);
        assertEquals(ActDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("extra_act_id"));
    }

    @Test
    public void statusLabelsAndButtons() throws Exception {
        Map<String, View> rows = seededRows();
        String[][] expected = {
                {"手冲咖啡工作坊", "已付款"}, {"亲子烘焙课", "已过期"}, {"摄影入门讲座", "已取消"}, {"陆家嘴城市定向赛", "已退款"}};
        for (String[] e : expected) {
            // The title is the assertion message, so a failure names the row.
            assertEquals(e[0], e[1], text(rows.get(e[0]), R.id.order_status));
            assertEquals(e[0], "再次购买", text(rows.get(e[0]), R.id.btn_pay));
        }
        loginNewUser();
        placeOrder("1008", "1801", 1);
        open(1);
        // A fresh unpaid order is the one row here labelled as awaiting payment with a pay button.
        assertEquals("待付款", text(row(0), R.id.order_status));
        assertEquals("付款", text(row(0), R.id.btn_pay));
    }
}
