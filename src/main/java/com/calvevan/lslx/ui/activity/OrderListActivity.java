/*
 * Shows orders from the orders endpoint in a list that supports pull-to-refresh and load-more,
 * fetching them one page at a time with the session cookie. onCreate connects the list to its
 * adapter and to this activity's refresh and load-more callbacks, then starts the first fetch. On
 * a successful load, onLoadMore appends the parsed orders, updates the footer and the empty state,
 * and advances page. onRefresh resets page to 1 and clears the adapter before loading again. Bus
 * events for an order deletion or a successful payment also re-run the load.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.model.Order;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.OrderListAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

public class OrderListActivity extends BaseActionBarActivity implements RefreshAndLoadMoreListView.OnLoadMoreListener,
        RefreshAndLoadMoreListView.OnRefreshListener {

    @BindView(R.id.list) RefreshAndLoadMoreListView mList;
    @BindView(R.id.empty_view) TextView mEmptyView;

    private OrderListAdapter adapter;
    /**
     * The next page to request, counted from 1. It is incremented only after a successful
     * response, so a failed load asks for the same page again.
     */
    private int page = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);
        initDefaultActionBar();
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).setText(R.string.my_order);
        adapter = new OrderListAdapter(this);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(adapter);
        mList.setOnItemLongClickListener(adapter);
        mList.setOnLoadMoreListener(this);
        mList.setOnRefreshListener(this);
        mList.setLoadMore(true);
        // Starts the first fetch through the list's load-more path rather than by calling
        // onLoadMore directly.
        mList.loadMore();
    }

    @Override public void onRefresh() {
        // Resetting page before clearing the adapter means the next response lands on an empty
        // list and starts again from page 1.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override public void onLoadMore() {
        ApiRequest request = new ApiRequest("orders");
        // Asks for 10 orders per page. The "< 10" checks below use the same number.
        request.addParam("page", page);
        request.addParam("size", 10);
        HttpClient.get()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .params(request.getParams())
                .build()
                .execute(new ResponseCallback() {
                    @Override public void onError(Call call, Exception e, int id, int errorCode, String errorMsg) {
                        mList.onLoadFailed();
                    }

                    @Override public void onResponse(ApiResponse response, int status) {
                        JSONArray array = response.dataArray;
                        List<Order> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new Order(array.optJSONObject(i)));
                        }
                        adapter.addItems(list);
                        // Stops any refresh indicator and resets the footer, whether this response
                        // came from a refresh or from a load-more.
                        mList.onRefreshComplete();
                        mList.resetLoadMore();
                        // Compares the adapter's running total, not the size of this page. If page
                        // 1 returns 4 orders, the count is 4 < 10 and the no-more message appears.
                        // Once 10 or more orders are shown, only an empty page ends loading.
                        if (list.isEmpty() || adapter.getCount() < 10) {
                            mList.setNoMoreMessage(true, "没有更多了");
                        } else {
                            mList.setLoadMore(true);
                        }
                        // The empty text and icon appear only when no order has loaded on any
                        // page.
                        if (adapter.getCount() < 1) {
                            mList.setEmptyText(true, "暂无订单", R.drawable.my_order);
                        } else {
                            mList.updateEmptyView(false);
                        }
                        // Advanced last, and only on this success path.
                        page++;
                    }
                });
    }

    @Override protected boolean isEventBusEnabled() {
        return true;
    }

    @Override protected void handleEvent(BusEvent busEvent) {
        switch (busEvent.getKey()) {
            // Both events re-run the load through retryLoadMore. page is not reset here, unlike in
            // onRefresh.
            case OrderDetailActivity.ORDER_DELETE_ACTION : {
                mList.retryLoadMore();
                break;
            }
            case "event_pay_success" : {
                mList.retryLoadMore();
                break;
            }
        }
    }
}
