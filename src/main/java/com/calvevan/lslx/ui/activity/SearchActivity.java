/*
 * Searches by keyword and shows paged results as activity items. The type extra picks either the
 * home search or the activities search endpoint. Pressing the keyboard's search action triggers
 * retryLoadMore, and onLoadMore reads the current text and requests the current page. onRefresh
 * clears the adapter and reloads from page one. The session cookie is sent only when the session
 * holds a token. An empty result shows a separate empty text view instead of the list's own
 * placeholder.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.ListItem;
import com.calvevan.lslx.ui.adapter.MixedItemAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.util.KeyboardUtils;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;

public class SearchActivity extends AppCompatActivity implements RefreshAndLoadMoreListView.OnLoadMoreListener,
        RefreshAndLoadMoreListView.OnRefreshListener {

    /**
     * TYPE_HOME is the default; any other type value takes the activities search branch.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_ACTIVITY = 2;
    @BindView(R.id.list_view)
    RefreshAndLoadMoreListView mList;
    @BindView(R.id.edit_search)
    EditText mEditSearch;
    @BindView(R.id.btn_cancel)
    TextView mBtnCancel;
    @BindView(R.id.text_empty)
    TextView mTextEmpty;
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    MixedItemAdapter adapter;
    /**
     * One-based page index. It is reset only in onRefresh, and advanced as the last step of each
     * successful response.
     */
    private int page = 1;
    private int type;
    /**
     * Set only by the activities branch, from the server's flag.
     */
    private boolean hasNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", TYPE_HOME);
        }

        // The keyboard is raised as soon as the screen opens, ready for the keyword.
        KeyboardUtils.showKeyboard(mEditSearch, this);

        adapter = new MixedItemAdapter(this);
        mList.setAdapter(adapter);
        mList.setOnLoadMoreListener(this);
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(adapter);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the keyword; results already listed stay until the next refresh.
                mEditSearch.setText("");
            }
        });

        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action starts a load, but returning true consumes every editor
                // action, including ones that are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mList.retryLoadMore();
                    KeyboardUtils.hideKeyboard(mEditSearch, SearchActivity.this);
                }
                return true;
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                KeyboardUtils.hideKeyboard(mEditSearch, SearchActivity.this);
            }
        });

    }

    @Override
    public void onLoadMore() {

        String keyWord = mEditSearch.getText().toString();
        // No request is sent for an empty keyword; the list is left ready for the next search.
        if (TextUtils.isEmpty(keyWord)) {
            mList.setLoadingMore(false);
            return;
        }

        if (type == TYPE_HOME) {
            ApiRequest request = new ApiRequest("/home/search");
            request.addParam("name", keyWord);
            request.addParam("size", 10);
            request.addParam("page", page);

            HttpClient.get()
                    .url(request.getUrl())
                    .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
                    .params(request.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int responseCode, int code, String message) {
                            mList.onLoadFailed();
                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            ArrayList<ListItem> list = new ArrayList<>();
                            // The home branch reads a top-level data array; each element is
                            // fetched with optJSONObject, so a non-object entry reaches ActItem as
                            // null.
                            for (int i = 0; i < response.dataArray.length(); i++) {
                                list.add(new ActItem(response.dataArray.optJSONObject(i)));
                            }

                            adapter.addPage(list);
                            mList.onRefreshComplete();
                            mList.resetLoadMore();
                            // With no next-page flag, paging stops when this page is empty or the
                            // total count is below 10. Example: 10 results then 3 gives 13, so one
                            // more request is allowed, and an empty reply then ends paging.
                            if (list.isEmpty() || adapter.getCount() < 10) {
                                mList.setNoMoreMessage(true, "没有更多了");
                            } else {
                                mList.setLoadMore(true);
                            }

                            // The separate empty text is shown only when the adapter holds
                            // nothing; otherwise the list's own empty view is turned off too.
                            if (adapter.getCount() < 1) {
                                mTextEmpty.setVisibility(View.VISIBLE);
                            } else {
                                mList.updateEmptyView(false);
                                mTextEmpty.setVisibility(View.GONE);
                            }
                            page++;
                        }
                    });
        } else {
            ApiRequest request = new ApiRequest("/activities/search");
            request.addParam("activityTitle", keyWord);
            request.addParam("size", 10);
            request.addParam("page", page);

            HttpClient.get()
                    .url(request.getUrl())
                    .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
                    .params(request.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int responseCode, int code, String message) {
                            mList.onLoadFailed();
                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            // optBoolean gives false when the flag is absent, which ends paging
                            // after this page.
                            hasNextPage = response.data.optBoolean("hasNextPage");
                            JSONArray array = response.data.optJSONArray("activityBaseInfoResEntityList");

                            ArrayList<ListItem> list = new ArrayList<>();
                            // The null check in the loop condition makes a missing array yield an
                            // empty page instead of failing.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                list.add(new ActItem(array.optJSONObject(i)));
                            }

                            adapter.addPage(list);
                            mList.onRefreshComplete();
                            mList.resetLoadMore();
                            if (!hasNextPage) {
                                mList.setNoMoreMessage(true, "没有更多了");
                            } else {
                                mList.setLoadMore(true);
                            }

                            if (adapter.getCount() < 1) {
                                mTextEmpty.setVisibility(View.VISIBLE);
                            } else {
                                mList.updateEmptyView(false);
                                mTextEmpty.setVisibility(View.GONE);
                            }
                            page++;
                        }
                    });
        }

    }

    @Override
    public void onRefresh() {
        // Clearing first and resetting page before loadMore makes the reload start from page one
        // with no old results.
        adapter.clear();
        page = 1;
        mList.loadMore();
    }
}
