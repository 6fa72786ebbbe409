/*
 * Shows another user's profile header and a paged list of the activities that user joined, both
 * keyed by a user id taken from the launching intent. onCreate reads the id, sets up the list and
 * starts the first page. It then makes a separate request for the user's center data to fill in
 * the avatar, nickname, building and company. onLoadMore fetches one page of joined activities,
 * appends them as ActItem entries, and switches between the list and a separate empty text view.
 * The back button finishes the activity.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.ListItem;
import com.calvevan.lslx.ui.adapter.ActListAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.calvevan.lslx.widget.RoundImageView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherUserDetailActivity extends AppCompatActivity implements View.OnClickListener,
    RefreshAndLoadMoreListView.OnLoadMoreListener {

  @BindView(R.id.user_icon) RoundImageView userIcon;
  @BindView(R.id.nick) TextView nick;
  @BindView(R.id.company) TextView company;
  @BindView(R.id.building) TextView building;
  @BindView(R.id.empty_text) TextView emptyView;
  @BindView(R.id.list) RefreshAndLoadMoreListView mList;

  private String userId;
  ActListAdapter adapter;
  /**
   * The page of joined activities to request next, counted from 1. It advances only inside the
   * success callback.
   */
  int page = 1;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_other_user);
    ButterKnife.bind(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The status bar color is set only on API 21 or later.
      getWindow().setStatusBarColor(getResources().getColor(R.color.main_blue));
    }
    Intent intent = getIntent();
    if (intent != null) {
      // If there is no intent, or no such extra, userId stays null, and String.format writes it
      // into both request paths as the text null.
      this.userId = intent.getStringExtra("extra_user_id");
    }

    adapter = new ActListAdapter(this);
    mList.setAdapter(adapter);
    mList.setLoadMore(true);
    mList.setOnLoadMoreListener(this);
    // The first page is requested before the profile call below is sent. The two requests run
    // independently, and their callbacks may arrive in either order.
    mList.loadMore();
    mList.setOnItemClickListener(adapter);

    ApiRequest request = new ApiRequest(String.format("/users/%s/center", userId));
    HttpClient.get()
        .url(request.getUrl())
        .addHeader("Cookie", Session.getInstance().cookie)
        .build()
        .execute(new ResponseCallback() {
          // On failure the header fields keep whatever values the layout gave them.
          @Override public void onError(Call call, Exception e, int id, int errorCode, String errorMsg) {

          }

          @Override public void onResponse(ApiResponse response, int status) {
            // Loads the avatar as a bitmap, showing the mine_default placeholder until it arrives.
            // RESULT caching stores the decoded and transformed image on disk.
            GlideHelper.getRequestManager(OtherUserDetailActivity.this)
                .load(response.data.optString("userAvater"))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.mine_default)
                .into(userIcon);
            nick.setText(response.data.optString("nickName"));
            // When userBuilding is absent, the building text is left as it was. The plain fields
            // use optString, which yields an empty string for a missing key.
            JSONObject userBuilding = response.data.optJSONObject("userBuilding");
            if (userBuilding != null) {
              building.setText(userBuilding.optString("buildingName"));
            }
            company.setText(response.data.optString("company"));
          }
        });
  }

  @Override
  @OnClick(R.id.btn_back)
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back: {
        finish();
        break;
      }
    }
  }

  @Override public void onLoadMore() {
    ApiRequest request = new ApiRequest(String.format("/activities/%s/joined", userId));
    request.addParam("page", page);
    request.addParam("size", 10);
    // Sends no Cookie header when no token is held, and the session cookie otherwise.
    HttpClient.get()
        .url(request.getUrl())
        .addHeader("Cookie",
            TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
        .params(request.getParams())
        .build()
        .execute(new ResponseCallback() {
          @Override public void onError(Call call, Exception e, int id, int errorCode, String errorMsg) {
            mList.onLoadFailed();
          }

          @Override public void onResponse(ApiResponse response, int status) {
            JSONArray array = response.dataArray;
            List<ListItem> list = new ArrayList<>();
            // A null dataArray gives an empty list. That leads to the no-more footer, and to the
            // empty view when nothing has loaded before.
            if ((array != null)) {
              for (int i = 0; i < array.length(); i++) {
                list.add((new ActItem(array.optJSONObject(i))));
              }
            }
            adapter.addItems(list);
            mList.onRefreshComplete();
            mList.resetLoadMore();
            // Uses the adapter's running total. For example, a first page of 3 items gives 3 < 10
            // and shows the no-more footer.
            if (list.isEmpty() || adapter.getCount() < 10) {
              mList.setNoMoreMessage(true, "没有更多了");
            } else {
              mList.setLoadMore(true);
            }
            // The list shows once any page added items; the empty view only when none did.
            if (adapter.getCount() >= 1) {
              mList.setVisibility(View.VISIBLE);
              emptyView.setVisibility(View.GONE);
              mList.updateEmptyView(false);
            } else {
              mList.updateEmptyView(true);
              mList.setVisibility(View.GONE);
              emptyView.setVisibility(View.VISIBLE);
            }
            // Incremented even when the page added nothing.
            page++;
          }
        });
  }
}
