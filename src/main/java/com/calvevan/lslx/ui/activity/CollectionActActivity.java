/*
 * Lists the current user's collected activities in a paged list that supports pull-to-refresh and
 * load-more. onCreate creates the adapter in collection mode, wires it and both listeners to the
 * list, and starts the first load. onLoadMore requests one page of ten with the session cookie,
 * wraps each entry as an ActItem, appends them to the adapter, updates the no-more and empty
 * states, and advances page. onRefresh resets page and clears the adapter before loading again. A
 * bus event removes an item by position when a collection is cancelled.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.ListItem;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.ActListAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class CollectionActActivity extends BaseActionBarActivity implements RefreshAndLoadMoreListView.OnLoadMoreListener, RefreshAndLoadMoreListView.OnRefreshListener {
    @BindView(R.id.list)
    RefreshAndLoadMoreListView mList;
    @BindView(R.id.empty_view)
    TextView mEmptyView;

    private ActListAdapter adapter;
    /**
     * The 1-based number of the next page to request. onRefresh resets it to 1, and a successful
     * response advances it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_act);
        ButterKnife.bind(this);
        initDefaultActionBar();
        TextView barTitle = ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title));
        barTitle.setText(R.string.my_collection);

        adapter = new ActListAdapter(ActListAdapter.MODE_COLLECTION, this);
        mList.setAdapter(adapter);
        // The adapter also handles item taps, so click behaviour lives in ActListAdapter rather
        // than in this activity.
        mList.setOnItemClickListener(adapter);
        mList.setOnRefreshListener(this);
        mList.setOnLoadMoreListener(this);
        mList.setLoadMore(true);
        mList.loadMore();
    }

    @Override
    public void onRefresh() {
        // Resetting page and clearing the adapter together makes the reloaded first page replace
        // the old items instead of being appended after them.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override
    public void onLoadMore() {
        // page advances only in onResponse, so a failed request is repeated with the same page next
        // time.
        ApiRequest mRequest = new ApiRequest("/activities/collections/by/user");
        mRequest.addParam("page", page);
        mRequest.addParam("size", 10);
        HttpClient.get()
                .url(mRequest.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .params(mRequest.getParams())
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int httpCode, int code, String description) {
                        mList.onLoadFailed();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int httpCode) {
                        ArrayList<ListItem> activities = new ArrayList<>();
                        // Each array entry is wrapped as an ActItem. The whole batch is added in
                        // one addItems call.
                        for (int i = 0; i < response.dataArray.length(); i++) {
                            JSONObject data = response.dataArray.optJSONObject(i);
                            activities.add(new ActItem(data));
                        }
                        adapter.addItems(activities);

                        mList.resetLoadMore();
                        mList.onRefreshComplete();
                        // adapter.getCount() counts every item loaded so far, not just this page.
                        // For example, a first page of 7 items gives 7 < 10 and shows the no-more
                        // message, while a full first page of 10 keeps load-more enabled.
                        if (activities.isEmpty() || adapter.getCount() < 10) {
                            mList.setNoMoreMessage(true, "没有更多了");
                        } else {
                            mList.setLoadMore(true);
                        }
                        // With nothing collected at all, the list shows its empty text with the
                        // collection drawable.
                        if (adapter.getCount() < 1){
                            mList.setEmptyText(true,"暂无收藏",R.drawable.my_collection);
                        } else {
                            mList.updateEmptyView(false);
                        }
                        page++;
                    }
                });
    }

    @Override
    protected void handleEvent(BusEvent event) {
        // The event value is expected to be an Integer adapter position, which is unboxed and
        // removed from the adapter.
        if ("event_notify_collection_cancel".equals(event.getKey())) {
            int position = (Integer) event.getValue();
            adapter.removeItemAt(position);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
