/*
 * Shows a paged list of the activities the session's user has joined, ten per request. The list
 * widget drives the flow. onCreate starts the first load with loadMore(). onRefresh resets to page
 * 1 and empties the adapter before loading again. onLoadMore requests the current page, appends
 * the rows, then decides whether more pages may follow and whether the empty message shows. The
 * page counter is shared state and only a successful response advances it.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.ListItem;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.ActListAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

public class MyJoinedActivity extends BaseActionBarActivity implements RefreshAndLoadMoreListView.OnLoadMoreListener, RefreshAndLoadMoreListView.OnRefreshListener {

    @BindView(R.id.list)
    RefreshAndLoadMoreListView mList;
    @BindView(R.id.empty_view)
    TextView mEmptyView;

    /**
     * 1-based page number sent as the "page" parameter. After pages 1 and 2 have loaded it holds
     * 3; onRefresh sets it back to 1.
     */
    private int page = 1;

    private ActListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_joined);
        ButterKnife.bind(this);
        initDefaultActionBar();
        TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title);
        title.setText(R.string.my_joined);
        adapter = new ActListAdapter(this);
        mList.setAdapter(adapter);
        mList.setOnLoadMoreListener(this);
        mList.setOnRefreshListener(this);
        // Load-more is switched on before loadMore() is called, and the first page is requested
        // through that call rather than directly.
        mList.setLoadMore(true);
        mList.loadMore();
        // The adapter handles item clicks as well as supplying the rows.
        mList.setOnItemClickListener(adapter);
    }

    @Override
    public void onRefresh() {
        // Page and rows are reset together, so the next page-1 response is appended to an empty
        // adapter instead of after stale rows.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override
    public void onLoadMore() {
        // The user id from the session goes into the path, and the session cookie goes in the
        // request header.
        ApiRequest request = new ApiRequest(String.format("/activities/%s/joined", Session.getInstance().userId));
        request.addParam("page", page);
        // This size of 10 matches the threshold checked in onResponse.
        request.addParam("size", 10);
        HttpClient.get()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .params(request.getParams())
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception exception, int status, int serverCode, String errorMsg) {
                        // The page is not advanced here, so the next load asks for the same page
                        // again.
                        mList.onLoadFailed();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int status) {
                        JSONArray jsonArray = response.dataArray;
                        List<ListItem> items = new ArrayList<>();
                        // A missing data array leaves items empty, which ends paging below.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // optJSONObject gives null for an entry that is not an object, and
                                // that null is passed on to ActItem unchanged.
                                items.add(new ActItem(jsonArray.optJSONObject(i)));
                            }
                        }
                        adapter.addItems(items);
                        mList.onRefreshComplete();
                        mList.resetLoadMore();

                        // Load-more stays on only when this response had rows and the adapter
                        // holds at least 10. Example: a first page of 7 rows gives count 7, so the
                        // no-more message shows. Pages of 10 and then 3 give count 23, so
                        // load-more stays on. The next, empty response then stops it.
                        if(!items.isEmpty() && adapter.getCount() >= 10){
                            mList.setLoadMore(true);
                        }else{
                            mList.setNoMoreMessage(true, "没有更多了");
                        }

                        // The empty text shows only when nothing at all has loaded, for example
                        // when page 1 returns no rows.
                        if(adapter.getCount() < 1){
                            mList.setEmptyText(true, "暂无参与活动", R.drawable.participate_in);
                        }else{
                            mList.updateEmptyView(false);
                        }

                        // Advanced only after the rows are added, ready for the next onLoadMore.
                        page++;
                    }
                });
    }
}
