/*
 * Lists the users who joined an activity or a building, ten per page, through a JoinedUserAdapter
 * shown in a RefreshAndLoadMoreListView. The intent picks the source: TYPE_BUILDING loads
 * /buildings/{id}/users, and any other type loads /activities/{id}/all/users. The page counter is
 * shared between onLoadMore and onRefresh. A refresh resets it to 1 and clears the adapter before
 * loading again, and each successful response appends rows and advances it. After each response
 * the list is told whether more pages may follow and whether to show its empty view.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.JoinedUserRow;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.JoinedUserAdapter;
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

public class JoinedUserActivity extends BaseActionBarActivity implements
        RefreshAndLoadMoreListView.OnLoadMoreListener, RefreshAndLoadMoreListView.OnRefreshListener {

    /**
     * Only TYPE_BUILDING changes the request; TYPE_DEFAULT and TYPE_SECONDARY both use the
     * activity endpoint, and type is also passed on to the adapter.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_SECONDARY = 2;
    public static final int TYPE_BUILDING = 3;

    /**
     * Next page to request, starting at 1; it advances only in onResponse, so a failed load asks
     * for the same page again.
     */
    private int page = 1;

    /**
     * Stays 0 when there is no intent, which the code treats like any non-building type.
     */
    private int type;
    private String actId;

    private JoinedUserAdapter adapter;
    private String buildingId;

    @BindView(R.id.list)
    RefreshAndLoadMoreListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_user);

        initDefaultActionBar();
        ButterKnife.bind(this);
        View customView = getSupportActionBar().getCustomView();
        TextView titleView = (TextView) customView.findViewById(R.id.bar_title);

        titleView.setText(R.string.join_user);

        Intent intent = getIntent();
        if (intent != null) {
            actId = intent.getStringExtra("extra_act_id");
            // A missing "type" extra falls back to TYPE_DEFAULT.
            type = intent.getIntExtra("type", TYPE_DEFAULT);
            buildingId = intent.getStringExtra("id");
        }
        // The adapter is created after the extras are read, so it receives the final type and
        // actId.
        adapter = new JoinedUserAdapter(this, type, actId);
        mList.setAdapter(adapter);
        // Both listeners are registered before loadMore() starts the first load.
        mList.setOnLoadMoreListener(this);
        mList.setOnRefreshListener(this);
        mList.setLoadMore(true);
        mList.loadMore();
    }

    @Override
    public void onRefresh() {
        // Resetting page and clearing rows before loading keeps a refresh from appending page 1
        // after the older pages.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override
    public void onLoadMore() {
        if (type == TYPE_BUILDING) {

            // If buildingId is null, String.format puts the text "null" into the path.
            ApiRequest apiRequest = new ApiRequest(String.format("/buildings/%s/users", buildingId));
            // A size of 10 is the same number the response handler uses to decide whether more
            // pages remain.
            apiRequest.addParam("page", page);
            apiRequest.addParam("size", 10);

            HttpClient.get()
                    .url(apiRequest.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .params(apiRequest.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        // The page is not advanced; the list ends its loading and offers a retry.
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {
                            mList.onLoadFailed();
                        }

                        @Override
                        public void onResponse(ApiResponse apiResponse, int id) {
                            // Building responses carry the rows as a top-level data array.
                            List<JoinedUserRow> users = new ArrayList<>();
                            JSONArray participators = apiResponse.dataArray;
                            for (int i = 0; i < participators.length(); i++) {
                                JoinedUserRow item = new JoinedUserRow(participators.optJSONObject(i));
                                users.add(item);
                            }
                            adapter.addItems(users);

                            // Ends both the load-more and the pull-to-refresh state, since this
                            // response can answer either.
                            mList.resetLoadMore();
                            mList.onRefreshComplete();

                            // The check uses the total row count, not the page size. A first page
                            // of 7 gives 7 < 10, so loading stops. A first page of 10 leaves
                            // load-more on, and a second page of 4 (total 14) keeps it on. A
                            // third, empty page then stops it.
                            if (participators.length() == 0 || adapter.getCount() < 10) {
                                mList.setNoMoreMessage(true, "没有更多了");
                            } else {
                                mList.setLoadMore(true);
                            }

                            // The empty text and image appear only when no rows have been loaded
                            // at all.
                            if (adapter.getCount() < 1) {
                                mList.setEmptyText(true, "暂无人员参加", R.drawable.participate_in);
                            } else {
                                mList.updateEmptyView(false);
                            }

                            page++;
                        }
                    });
        } else {
            ApiRequest apiRequest = new ApiRequest(String.format("/activities/%s/all/users", actId));
            apiRequest.addParam("page", page);
            apiRequest.addParam("size", 10);

            HttpClient.get()
                    .url(apiRequest.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .params(apiRequest.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {
                            mList.onLoadFailed();
                        }

                        @Override
                        public void onResponse(ApiResponse apiResponse, int id) {
                            // Activity responses nest the rows under userBaseInfoResEntityList
                            // inside the data object.
                            JSONArray participators = apiResponse.data.optJSONArray("userBaseInfoResEntityList");
                            List<JoinedUserRow> users = new ArrayList<>();
                            for (int i = 0; i < participators.length(); i++) {
                                JoinedUserRow item = new JoinedUserRow(participators.optJSONObject(i));
                                users.add(item);
                            }
                            adapter.addItems(users);

                            mList.resetLoadMore();
                            mList.onRefreshComplete();

                            // Advanced before the end-of-list checks here; those checks don't read
                            // page, so the order doesn't change the result.
                            page++;

                            if (participators.length() == 0 || adapter.getCount() < 10) {
                                mList.setNoMoreMessage(true, "没有更多了");
                            } else {
                                mList.setLoadMore(true);
                            }

                            if (adapter.getCount() < 1) {
                                mList.setEmptyText(true, "暂无人员参加", R.drawable.participate_in);
                            } else {
                                mList.updateEmptyView(false);
                            }
                        }
                    });
        }
    }

}
