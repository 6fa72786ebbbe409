/*
 * Lists the activities a given user has published, ten per page, with pull-to-refresh, load-more
 * and delete on long press. The user id comes from the launching intent's "id" extra. page holds
 * the next page to fetch and rises by one after every successful load. Refresh resets page to 1
 * and empties the adapter before loading again, and each response appends its items and records
 * whether more pages remain. A long press asks for confirmation, then deletes on the server and
 * removes the row only after success.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.model.MyActivity;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.MyIssueAdapter;
import com.calvevan.lslx.widget.CustomDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyIssueActivity extends BaseActionBarActivity implements AdapterView.OnItemLongClickListener, RefreshAndLoadMoreListView.OnLoadMoreListener, RefreshAndLoadMoreListView.OnRefreshListener {
    @BindView(R.id.list)
    RefreshAndLoadMoreListView mList;
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    /**
     * One-based number of the next page to request.
     */
    private int page = 1;
    private MyIssueAdapter adapter;
    /**
     * Read from the "id" extra and formatted into the request path, so a missing extra puts the
     * text null into the path.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_issue);
        ButterKnife.bind(this);
        initDefaultActionBar();
        TextView tvTitle = ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title));
        tvTitle.setText(R.string.my_issue);
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("id");
        }
        adapter = new MyIssueAdapter(this);
        mList.setAdapter(adapter);
        mList.setOnLoadMoreListener(this);
        mList.setOnRefreshListener(this);
        mList.setLoadMore(true);
        // The list's loadMore is the fetch entry point, and onLoadMore, registered above, builds
        // the request.
        mList.loadMore();
        mList.setOnItemClickListener(adapter);
        mList.setOnItemLongClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Resetting page and clearing the adapter first means the next response refills the list
        // from page 1 instead of appending after the old rows.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override
    public void onLoadMore() {
        // Example: the third successful load after a refresh requests
        // /personal/activities/by/{userId} with page 3 and size 10.
        ApiRequest apiRequest = new ApiRequest(String.format("/personal/activities/by/%s", userId));
        apiRequest.addParam("page", page);
        apiRequest.addParam("size", 10);
        HttpClient.get()
                .url(apiRequest.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .params(apiRequest.getParams()).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        // On failure page is not advanced, so a retry asks for the same page
                        // again.
                        mList.onLoadFailed();
                    }

                    @Override
                    public void onResponse(ApiResponse apiResponse, int id) {
                        JSONObject data = apiResponse.data;
                        List<MyActivity> activityList = new ArrayList<>();
                        // A missing flag reads as false, which marks the list as having no more
                        // pages.
                        boolean hasNextPage = data.optBoolean("hasNextPage");
                        // A JSONException partway through stops parsing, but items already built
                        // are still added below.
                        try {
                            JSONArray list = data.optJSONArray("plActivityBaseResEntityList");
                            if (list != null) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = (JSONObject) list.get(i);
                                    MyActivity activity = new MyActivity(item);
                                    activityList.add(activity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.addItems(activityList);
                        mList.resetLoadMore();
                        mList.onRefreshComplete();
                        // Example: page 1 returns ten items with hasNextPage true, so page becomes
                        // 2 and load-more stays on; if page 2 then reports false, page becomes 3
                        // and the no-more message shows.
                        page++;
                        if (!hasNextPage) {
                            mList.setNoMoreMessage(true, "没有更多了");
                        } else {
                            mList.setLoadMore(true);
                        }
                        // The empty state is judged on the adapter's total count, so it shows only
                        // when nothing has loaded at all, not when a later page is empty.
                        if (adapter.getCount() < 1) {
                            mList.setEmptyText(true, "暂无发布的活动", R.drawable.my_publish);
                        } else {
                            mList.updateEmptyView(false);
                        }
                    }
                });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final MyActivity item = (MyActivity) parent.getAdapter().getItem(position);
        // The row id, cast to int, is the index removed from the adapter after a successful
        // delete.
        final int index = (int) id;
        final CustomDialog dialog = new CustomDialog();
        dialog.setMessage("是否要删除");
        dialog.setConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiRequest request = new ApiRequest(String.format("/personal/activities/%s", item.getId()));
                HttpClient.delete()
                        .url(request.getUrl())
                        .addHeader("Cookie", Session.getInstance().cookie)
                        .build().execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        Toast.makeText(MyIssueActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse apiResponse, int id) {
                        // The row goes only after the server confirms; on error just a toast
                        // appears and the dialog stays open.
                        adapter.removeItemAt(index);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(MyIssueActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showSafely(getSupportFragmentManager());
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(BusEvent event) {
        switch (event.getKey()) {
            case "event_cancel_collection":
                // The event makes the list retry loading through retryLoadMore.
                mList.retryLoadMore();
                break;
        }
    }
}
