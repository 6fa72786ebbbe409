/*
 * Shows a paged list of activities for one category, tag or topic, whose id, type and title come
 * from the start intent. onCreate registers this activity as the list view's load-more and refresh
 * listener and starts the first load. onLoadMore calls loadActivities, which requests the current
 * page of ten items and, on success, appends them to the adapter and advances page. onRefresh
 * resets page to 1 and empties the adapter before loading again, so page always names the next
 * page to fetch.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ListItem;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.ActListAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;

public class ActListActivity extends BaseActionBarActivity
        implements RefreshAndLoadMoreListView.OnLoadMoreListener,
        RefreshAndLoadMoreListView.OnRefreshListener {

    @BindView(R.id.list_view)
    RefreshAndLoadMoreListView mList;
    ActListAdapter adapter;
    private String activityId;

    /**
     * Values of the "type" extra; any other value is requested as a topic.
     */
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_TAG = 2;

    private int listType = TYPE_CATEGORY;

    /**
     * 1-based number of the next page to request; it advances only after a successful response.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_list);
        ButterKnife.bind(this);
        initDefaultActionBar();
        // Read after initDefaultActionBar, which installs the custom view that holds bar_title.
        TextView title = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.bar_title);
        Intent intent = getIntent();
        // Without an intent no adapter is created and nothing loads.
        if (intent != null) {
            activityId = intent.getStringExtra("id");
            // Falls back to TYPE_CATEGORY when the extra is absent.
            listType = intent.getIntExtra("type", TYPE_CATEGORY);
            title.setText(intent.getStringExtra("title"));
            adapter = new ActListAdapter(listType, this);
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(adapter);
            mList.setOnLoadMoreListener(this);
            mList.setOnRefreshListener(this);
            mList.setLoadMore(true);
            mList.loadMore();
        }
    }

    private void loadActivities() {
        String type;

        switch (listType) {
            case TYPE_CATEGORY:
                type = "category";
                break;
            case TYPE_TAG:
                type = "tag";
                break;
            default:
                type = "topic";
                break;
        }

        // E.g. TYPE_TAG with id 42 on page 2 requests find/tag/42/activities with page=2 and
        // size=10.
        ApiRequest request = new ApiRequest(String.format("find/%s/%s/activities", type, activityId));
        request.addParam("page", page);
        request.addParam("size", 10);

        HttpClient.get().url(request.getUrl())
                .params(request.getParams())
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        // On failure page is unchanged, so the next load-more asks for the same
                        // page again.
                        mList.onLoadFailed();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        // Each element of the data array becomes an ActItem; optJSONObject gives
                        // null for an element that is not a JSON object.
                        JSONArray array = response.dataArray;
                        ArrayList<ListItem> items = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new ActItem(array.optJSONObject(i)));
                        }
                        mList.resetLoadMore();
                        mList.onRefreshComplete();
                        adapter.addItems(items);
                        // A page shorter than the requested size of 10 is treated as the last one:
                        // 7 items shows the no-more message, while exactly 10 keeps load more on,
                        // even if the next page turns out empty.
                        if (items.size() < 10) {
                            mList.setNoMoreMessage(true, "没有更多了");
                        } else {
                            mList.setLoadMore(true);
                        }

                        // The empty view is judged on the whole adapter, so it shows only when no
                        // page so far has produced any item.
                        if (adapter.getCount() < 1) {
                            mList.setEmptyText(true, "暂无活动", R.drawable.participate_in);
                        } else {
                            mList.updateEmptyView(false);
                        }


                        // Advanced after the items are added, so the next onLoadMore fetches the
                        // following page.
                        page++;
                    }
                });
    }

    @Override
    public void onLoadMore() {
        loadActivities();
    }

    @Override
    public void onRefresh() {
        // Page and adapter are reset before loading, so the fresh first page is not appended to
        // the old items.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }
}
