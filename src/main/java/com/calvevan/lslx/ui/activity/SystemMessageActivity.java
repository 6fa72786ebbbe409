/*
 * Shows the user's notification messages in a paged list requested 10 at a time. Each load asks
 * for the current page for the session's userId, turns every array entry into a SystemMessageItem,
 * appends them to the adapter and advances page. Pull-to-refresh resets page to 1, empties the
 * adapter and reloads, and onCreate starts the first load by calling loadMore directly, so both
 * paths share the page counter.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.SystemMessageItem;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.SystemMessageAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class SystemMessageActivity extends BaseActionBarActivity implements RefreshAndLoadMoreListView.OnLoadMoreListener, RefreshAndLoadMoreListView.OnRefreshListener {
    @BindView(R.id.list_view)
    RefreshAndLoadMoreListView mList;

    private SystemMessageAdapter adapter;
    /**
     * One-based page sent with each request; it advances only after a successful response, so a
     * failed load asks for the same page again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_system_message);
        ButterKnife.bind(this);
        initDefaultActionBar();
        View view = getSupportActionBar().getCustomView();
        TextView title = (TextView) view.findViewById(R.id.bar_title);
        title.setText(R.string.system_notify);

        adapter = new SystemMessageAdapter(this);
        mList.setAdapter(adapter);
        mList.setOnRefreshListener(this);
        mList.setOnLoadMoreListener(this);
        mList.setLoadMore(true);
        mList.loadMore();

    }

    @Override
    public void onRefresh() {
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override
    public void onLoadMore() {

        HttpClient.get().url(String.format("http://dev-api.example/message-service/api/messages/notification/users/%s",Session.getInstance().userId)).addParam("page", String.valueOf(page))
                .addParam("size", "10").build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int status, int code, String message) {
                // page is left unchanged here, so the next attempt repeats the failed page.
                mList.onLoadFailed();
            }

            @Override
            public void onResponse(ApiResponse apiResponse, int id) {
                List<SystemMessageItem> list = new ArrayList<SystemMessageItem>();
                for (int index = 0; index < apiResponse.dataArray.length(); index++) {
                    JSONObject object = apiResponse.dataArray.optJSONObject(index);
                    list.add(new SystemMessageItem(object));
                }
                adapter.addItems(list);
                mList.resetLoadMore();
                mList.onRefreshComplete();
                page = page + 1;

                // The check uses the adapter's total, not the page size: after pages of 10 and 3
                // the count is 13, so loading stays on until a page comes back empty; a first page
                // of 4 gives 4, which turns it off at once.
                if (!list.isEmpty() && adapter.getCount() >= 10) {
                    mList.setLoadMore(true);
                } else {
                    mList.setNoMoreMessage(true, "没有更多了");
                }
                // The empty text and icon appear only when nothing has been loaded at all.
                if (adapter.getCount() < 1) {
                    mList.setEmptyText(true, "暂无消息", R.drawable.notice);
                } else {
                    mList.updateEmptyView(false);
                }
            }
        });
    }

}
