/*
 * Shows a paged list of comments, either for one target (chosen by the act id and type extras) or
 * across all comments, and lets the user post a new comment from a popup editor. The list widget
 * drives loading. onLoadMore requests the current page, appends the parsed comments to the adapter
 * and advances the page counter. onRefresh resets the counter and clears the adapter first. Bus
 * events from CommentAdapter open the editor popup or, on close, hide the keyboard and retry
 * loading. The popup dims the window while it is shown and is dismissed when the soft keyboard
 * hides.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.model.Comment;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.CommentAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.calvevan.lslx.widget.SoftKeyboardHelper;
import com.tordatro.calvevan.libs.util.KeyboardUtils;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListActivity extends BaseActionBarActivity implements RefreshAndLoadMoreListView.OnLoadMoreListener,
        RefreshAndLoadMoreListView.OnRefreshListener {

    /**
     * Only TYPE_TARGET is tested in onLoadMore; any other value, including TYPE_ALL, takes the
     * all-comments branch.
     */
    public static final int TYPE_TARGET = 1;
    public static final int TYPE_ALL = 2;
    @BindView(R.id.list_view)
    RefreshAndLoadMoreListView mList;
    /**
     * Serves both as the list's adapter and as its item click listener, and receives new comments
     * from the popup's send button.
     */
    CommentAdapter adapter;
    /**
     * One-based page index sent with each request. It is incremented only in a successful
     * response, so a failed load that is retried asks for the same page again.
     */
    private int page = 1;
    /**
     * Taken from the intent; it goes into the target request path and is passed to addComment with
     * each new comment.
     */
    private String actId;
    private String targetType;
    /**
     * Holds the most recently built editor popup; showEditPopup replaces it on each call, and the
     * keyboard-hidden callback dismisses it.
     */
    private PopupWindow popupWindow;
    private int reviewType;
    /**
     * The text field of the current popup, read by the send button and by the close-popup event
     * handler.
     */
    private EditText editReview;
    /**
     * Set only by the target branch, from the server's flag.
     */
    private boolean hasNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_review);
        ButterKnife.bind(this);
        initDefaultActionBar();
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).setText("评论回复");
        page = 1;

        Intent intent = getIntent();
        if (intent != null) {
            actId = intent.getStringExtra("extra_act_id");
            targetType = intent.getStringExtra("type");
            // A missing extra falls back to TYPE_TARGET.
            reviewType = intent.getIntExtra("review_type", TYPE_TARGET);
        }

        adapter = new CommentAdapter(targetType, this);
        mList.setAdapter(adapter);
        mList.setOnLoadMoreListener(this);
        mList.setOnRefreshListener(this);
        // The listeners are registered before loadMore is called, so the first load has this
        // activity to call back into.
        mList.setLoadMore(true);
        mList.loadMore();
        mList.setOnItemClickListener(adapter);

        SoftKeyboardHelper.attach(this, new SoftKeyboardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // Dismissing also runs the popup's dismiss listener, which restores the window
                // alpha to 1.
                if (popupWindow != null) popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The page is reset and the adapter cleared before loadMore, so the reload starts at page
        // one and is not appended to stale items.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override
    public void onLoadMore() {
        if (reviewType == TYPE_TARGET) {
            // Target comments are addressed by act id and target type in the path, ten per page.
            ApiRequest request = new ApiRequest(String.format("/comments/all/by/%s/%s", actId, targetType));
            request.addParam("page", page);
            request.addParam("size", 10);
            HttpClient.get()
                    .url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .params(request.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int responseCode, int code, String message) {
                            mList.onLoadFailed();
                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            // optBoolean yields false when the key is absent, so a response
                            // without the flag ends paging.
                            hasNextPage = response.data.optBoolean("hasNextPage");
                            // If the array is missing, an empty list is added, and paging and
                            // empty-view state are still updated below.
                            JSONArray array = response.data.optJSONArray("commentResEntityList");
                            ArrayList<Comment> list = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        // A JSONException on one entry is logged and that entry is
                                        // skipped; the remaining entries still load.
                                        list.add(new Comment((JSONObject) array.get(i)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The page is appended before the load-more and refresh indicators are
                            // reset, and the counter is advanced only after that, so the next
                            // request asks for the following page.
                            adapter.addPage(list);
                            mList.resetLoadMore();
                            mList.onRefreshComplete();
                            ReviewListActivity.this.page++;
                            if (!hasNextPage) {
                                mList.setNoMoreMessage(true, "没有更多了");
                            } else {
                                mList.setLoadMore(true);
                            }
                            // The empty placeholder depends on the adapter's total count, not on
                            // this page, so an empty later page keeps the items already shown.
                            if (adapter.getCount() < 1) {
                                mList.setEmptyText(true, "暂无评论", R.drawable.comment);
                            } else {
                                mList.updateEmptyView(false);
                            }
                        }
                    });
        } else {
            // The all-comments branch gets no next-page flag, so the end of the list is inferred
            // below from counts.
            ApiRequest request = new ApiRequest("comments");
            request.addParam("page", page);
            request.addParam("size", 10);
            HttpClient.get()
                    .url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .params(request.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int responseCode, int code, String message) {
                            mList.onLoadFailed();
                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            JSONArray array = response.data.optJSONArray("resEntityList");
                            ArrayList<Comment> list = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        list.add(new Comment((JSONObject) array.get(i)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            adapter.addPage(list);
                            mList.resetLoadMore();
                            mList.onRefreshComplete();
                            ReviewListActivity.this.page++;
                            // Paging stops when this page is empty or the adapter holds fewer than
                            // 10 items in total. Example: a first page of 7 gives a count of 7,
                            // which is below 10, so paging stops. Pages of 10 then 4 give 14, so
                            // loading stays enabled until a later request returns nothing.
                            if (list.isEmpty() || adapter.getCount() < 10) {
                                mList.setNoMoreMessage(true, "没有更多了");
                            } else {
                                mList.setLoadMore(true);
                            }
                            if (adapter.getCount() < 1) {
                                mList.setEmptyText(true, "暂无评论", R.drawable.comment);
                            } else {
                                mList.updateEmptyView(false);
                            }
                        }
                    });
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(BusEvent event) {
        // Keys other than the two adapter popup events are ignored.
        switch (event.getKey()) {
            case CommentAdapter.EVENT_OPEN_POPWINDOW:
                showEditPopup();
                break;
            case CommentAdapter.EVENT_CLOSE_POPWINDOW:
                // The keyboard is hidden and loading is retried at the current page value. That
                // page is not reset here, so the request is for the page after the last one
                // loaded.
                KeyboardUtils.hideKeyboard(editReview, this);
                mList.retryLoadMore();
                break;
        }
    }

    /**
     * Builds a new popup with its own editor on each call rather than reusing the previous one.
     */
    private void showEditPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.comment_popupwindow_edit, null);
        editReview = (EditText) contentView.findViewById(R.id.edit_review);
        KeyboardUtils.showKeyboard(editReview, this);
        TextView btnSend = (TextView) contentView.findViewById(R.id.btn_send);
        // A full-screen, focusable popup, so the editor inside it can take keyboard input and
        // outside touches reach it.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This call replaces the mode set just above, so the popup resizes for the soft keyboard.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // Dims the activity's window to 0.4 alpha while the popup is shown; the dismiss listener
        // sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text leaves the popup open and sends nothing. Whitespace-only text is not
                // empty by this test, so it is sent.
                if (TextUtils.isEmpty(editReview.getText().toString())) {
                    return;
                }
                KeyboardUtils.hideKeyboard(editReview, ReviewListActivity.this);
                popupWindow.dismiss();
                // The text is read from the same field after dismissal, so the dismissal does not
                // change what is posted.
                adapter.addComment(editReview.getText().toString(), actId);
            }
        });
    }
}
