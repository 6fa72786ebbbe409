/*
 * Discover screen: a list whose first entry is a header built from the /find/all response,
 * followed by that response's activities. Further pages come from a recommendations endpoint that
 * excludes the header's first topic. loadAllActivities runs when the view is created and on each
 * refresh, while onLoadMore pages onward, so header is the shared state that must exist before
 * paging. Tapping the search box opens search in activity mode.
 */
package com.calvevan.lslx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActivityItem;
import com.calvevan.lslx.model.FeedItem;
import com.calvevan.lslx.model.HeaderItem;
import com.calvevan.lslx.model.TopicItem;
import com.calvevan.lslx.ui.activity.SearchActivity;
import com.calvevan.lslx.ui.adapter.FindAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements View.OnClickListener, RefreshAndLoadMoreListView.OnLoadMoreListener, RefreshAndLoadMoreListView.OnRefreshListener {

    @BindView(R.id.list)
    RefreshAndLoadMoreListView mList;

    FindAdapter adapter;

    @Override
    @OnClick(R.id.edit_search)
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_search:{
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", SearchActivity.TYPE_ACTIVITY));
            } break;

        }
    }

    @Override
    public String getFragmentTag() {
        return "FindFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        adapter = new FindAdapter(getActivity());
        mList.setAdapter(adapter);
        mList.setOnRefreshListener(this);
        mList.setOnLoadMoreListener(this);

        mList.setLoadMore(true);
        mList.setOnItemClickListener(adapter);

        // The first load is called directly rather than going through the list's refresh.
        loadAllActivities();
}

    /**
     * Replaced by each successful /find/all response; onLoadMore reads its first topic.
     */
    HeaderItem header;

    private void loadAllActivities() {

        ApiRequest request = new ApiRequest("/find/all");

        // This request sends no session cookie, unlike the paged request.
        HttpClient.get().url(request.getUrl()).build().execute(new ResponseCallback() {

            @Override
            public void onError(Call call, Exception e, int id, int code, String message) {
                mList.onLoadFailed();
             }


            @Override
            public void onResponse(ApiResponse response, int id) {

                JSONObject data = response.data;

                FindFragment.this.header = new HeaderItem(data);

                ArrayList<FeedItem> items = new ArrayList<>();
                // The header is the first list entry, ahead of the activities, and counts toward
                // the adapter's size.
                items.add(FindFragment.this.header);

                JSONArray itemList = data.optJSONArray("activityBaseInfoResEntityList");
                for(int i = 0; i < itemList.length(); i++) {

                    items.add(new ActivityItem(itemList.optJSONObject(i)));
                }

                mList.resetLoadMore();
                mList.onRefreshComplete();

                adapter.addItems(items);
                // Hides a failed load's error screen, or the loading screen of its retry.
                mList.updateEmptyView(false);

                // The count includes the header. For example, a header plus 8 activities gives 9
                // and shows the no-more message, while a header plus 9 reaches 10 and allows
                // paging.
                if(adapter.getCount() < 10) {
                    mList.setNoMoreMessage(true, "没有更多了");
                }else mList.setLoadMore(true);
            }
        });
    }

    /**
     * Page for the recommendations request: refresh resets it to 1, and only a successful response
     * advances it.
     */
    int page = 1;

    @Override
    public void onLoadMore() {

        // This requires that loadAllActivities has already set header, with at least one topic.
        // That first topic's id is excluded from the recommendations. Until then (the header's
        // request still running, or failed) the load fails, and its retry reloads the header.
        if (header == null) {
            mList.onLoadFailed();
            return;
        }
        TopicItem topicItem = header.getTopics().get(0);

        // The first topic's id goes into the path, and page and size 10 go in as parameters. The
        // cookie is sent only when a token exists.
        ApiRequest request = new ApiRequest(String.format("/find/recommend/activities/exclude/%s", topicItem.getId()));
        request.addParam("page", this.page);
        request.addParam("size", 10);
        HttpClient.get().url(request.getUrl())
                .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
                .params(request.getParams()).build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id, int code, String message) {
                mList.onLoadFailed();
            }

            @Override
            public void onResponse(ApiResponse response, int id) {
                // Recommendations arrive as a top-level array in dataArray, not in data.
                JSONArray data = response.dataArray;

                ArrayList<FeedItem> items = new ArrayList<>();

                for(int i = 0; i < data.length(); i++) {
                    items.add(new ActivityItem(data.optJSONObject(i)));
                }

                mList.resetLoadMore();
                mList.onRefreshComplete();

                adapter.addItems(items);

                // Paging stops when this page came back short, for example with 6 items, or when
                // the list holds fewer than 10 entries.
                if(adapter.getCount() < 10 || items.size() < 10) {
                    mList.setNoMoreMessage(true, "没有更多了");
                } else {
                    mList.setLoadMore(true);
                }

                if(adapter.getCount() < 1) {
                    mList.setEmptyText(true, "暂无活动", R.drawable.participate_in);
                }else mList.updateEmptyView(false);

                // The page is incremented only after the list is updated, so a failed request
                // retries the same page.
                page++;
            }


        });
    }

    @Override
    public void onRefresh() {
        // The page resets before the header reloads. The header field keeps its old value until
        // the new response replaces it.
        page = 1;
        adapter.clear();
        loadAllActivities();


    }
}
