/*
 * Home feed screen: a title bar whose text and clickability reflect login and building membership,
 * above a list paged from the home index endpoint ten items at a time. When the session holds a
 * user id, loadUserInfo fetches the user, sets the title, and then starts a list refresh.
 * onRefresh resets the page to 1, clears the adapter and asks the list to load more, and
 * onLoadMore fetches the current page and advances the counter. Event bus messages about network,
 * login, logout, joining a building and issuing an activity update the title or restart the
 * refresh.
 */
package com.calvevan.lslx.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.BuildingJoinItem;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.model.ListItem;
import com.calvevan.lslx.network.NetworkChangeReceiver;
import com.calvevan.lslx.ui.activity.BuildingDetailActivity;
import com.calvevan.lslx.ui.activity.JoinTheBuildingActivity;
import com.calvevan.lslx.ui.activity.LoginActivity;
import com.calvevan.lslx.ui.activity.SearchActivity;
import com.calvevan.lslx.ui.adapter.MixedItemAdapter;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.DensityUtils;
import com.tordatro.calvevan.libs.util.NetworkUtil;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureFragment extends BaseFragment implements View.OnClickListener, RefreshAndLoadMoreListView.OnLoadMoreListener, RefreshAndLoadMoreListView.OnRefreshListener{

    @BindView(R.id.main_list)
    RefreshAndLoadMoreListView mList;

    @BindView(R.id.main_title)
    TextView barTitle;

    @BindView(R.id.bar) FrameLayout bar;

    @BindView(R.id.tv_home) TextView btnBack;

    private JoinedUser userInfo;

    private NetworkChangeReceiver networkReceiver;

    /**
     * Next page for onLoadMore: it starts at 1, onRefresh sets it back to 1, and only a successful
     * response increments it.
     */
    private int page = 1;

    public static final String HOME_INDEX_PATH = "/home/index";

    public static final String ISSUE_ACT_OK_EVENT = "issue_act_ok";

    MixedItemAdapter adapter;

    @Override
    public String getFragmentTag() {
        return "FeatureFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        bar.setBackgroundResource(R.color.main_blue);

        barTitle.setVisibility(View.VISIBLE);
        barTitle.setOnClickListener(this);
        btnBack.setVisibility(View.GONE);

        // The two checks are independent, so a stored user id with no token still triggers
        // loadUserInfo.
        if(TextUtils.isEmpty(Session.getInstance().token)) barTitle.setText(R.string.click_join_building);
        if(!TextUtils.isEmpty(Session.getInstance().userId)) loadUserInfo();

        adapter = new MixedItemAdapter(getActivity());
        mList.setAdapter(adapter);
        mList.setOnLoadMoreListener(this);
        mList.setOnRefreshListener(this);
        // Load-more is enabled before any data exists, and with no stored user id this method
        // starts no request itself.
        mList.setLoadMore(true);

        mList.setOnItemClickListener(adapter);

        //检测网络监听
        networkReceiver = new NetworkChangeReceiver();
        // The receiver is registered on the activity, not the fragment, so onDestroy must
        // unregister it through getActivity.
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onRefresh() {
        // Resetting the page and clearing the adapter first makes the next response fill page 1
        // into an empty list.
        page = 1;
        adapter.clear();
        mList.loadMore();
    }

    @Override
    public void onLoadMore() {
        // Each request sends the current page with size 10. The session cookie goes into the
        // header only when a token exists; otherwise the header is empty.
        ApiRequest request = new ApiRequest(HOME_INDEX_PATH);
        request.addParam("page", this.page);
        request.addParam("size", 10);
        HttpClient.get().url(request.getUrl())
                .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
                .params(request.getParams()).build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id, int code, String message) {
                // Any failure ends the list's loading state. Status 4012 is treated as an ended
                // session: the user is logged out, the title is reset, and the logout is broadcast.
                mList.resetLoadMore();
                mList.onRefreshComplete();
                if (code == 4012) {
                    LoginManager.getInstance().logout();
                    barTitle.setText(R.string.click_join_building);
                    barTitle.setEnabled(true);
                    EventBusUtil.post(new BusEvent("event_notify_login_out"));
                    Toast.makeText(getActivity(), "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(ApiResponse response, int id) {
                JSONObject data = response.data;

                ArrayList<ListItem> items = new ArrayList<>();
                JSONArray itemList = data.optJSONArray("activityBaseInfoResEntityList");

                // A missing list yields zero items, and the result still counts as a loaded page
                // below.
                if(itemList!=null) {

                    for(int i = 0; i < itemList.length(); i++) {
                        // Type "3" becomes BuildingJoinItem. Any other or missing type falls back to
                        // ActItem.
                        if("3".equals(itemList.optJSONObject(i).optString("type"))) {
                            items.add(new BuildingJoinItem(itemList.optJSONObject(i)));
                        }else items.add(new ActItem(itemList.optJSONObject(i)));
                    }
                }

                adapter.addItems(items);
                mList.resetLoadMore();
                mList.onRefreshComplete();

                // The page advances and loaded becomes true even for an empty page, so a later
                // network-resumed event no longer refreshes.
                page ++;
                loaded = true;

                // More pages stay enabled only when this page had items and the adapter holds at
                // least 10. For example, a first page of 7 shows the no-more message. A second
                // page of 10 on top of 10 keeps loading on, and a third page of 3 on 20 still
                // leaves it on, so only an empty page stops it.
                if(!items.isEmpty() && adapter.getCount() >= 10) mList.setLoadMore(true);
                else mList.setNoMoreMessage(true, "没有更多了");

                // The empty placeholder appears only when the adapter holds nothing after this
                // page is added.
                if(adapter.getCount() < 1) {
                    mList.setEmptyText(true, "暂无活动", R.drawable.participate_in);
                }else mList.updateEmptyView(false);
            }

        });

    }

    private void loadUserInfo() {
        // The path embeds the session user id as it stands when the request is built.
        ApiRequest request = new ApiRequest(String.format("users/%s", Session.getInstance().userId));
        HttpClient.get().url(request.getUrl()).addHeader("Cookie", Session.getInstance().cookie).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        // Only an ended session (4012) logs out; any failure still refreshes, so the
                        // feed loads without the user's details.
                        if (code == 4012) LoginManager.getInstance().logout();
                        barTitle.setText(R.string.click_join_building);
                        barTitle.setEnabled(true);

                        mList.startRefresh();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {

                        // The session user id is overwritten with the id the server returns.
                        userInfo = new JoinedUser(response.data);
                        Session.getInstance().userId = userInfo.getUserId();

                        // A joined building fixes the title to its name, removes the arrow
                        // drawable and disables the title. Otherwise the title stays clickable as
                        // the join prompt.
                        if(userInfo.hasJoinedBuilding()) {
                            Session.getInstance().buildingName = userInfo.getBuilding().getName();
                            barTitle.setText(userInfo.getBuilding().getName());
                            barTitle.setCompoundDrawables(null, null, null, null);
                            barTitle.setEnabled(false);
                        }else {
                            barTitle.setText(R.string.click_join_building);
                            barTitle.setEnabled(true);
                        }

                        // As in onError, the feed refresh starts only after the title has been
                        // set.
                        mList.startRefresh();
                    }
                });
    }

    /**
     * Set after the first successful page and read only by the network-resumed case.
     */
    private boolean loaded = false;

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(BusEvent event) {
        switch (event.getKey()) {
            case NetworkChangeReceiver.ACTION_LOST_NETWORK:
                // The toast appears only if the network is still unavailable when the event is
                // handled.
                showNetworkError();
                break;  // 没网络

            case NetworkChangeReceiver.ACTION_NETWORK_RESUMED:
                // The list refreshes only when no page has loaded yet, so a reconnect does not
                // wipe a list already shown.
                if(!loaded) mList.startRefresh();
                break;

            case LoginManager.ACTION_LOAD_SUCCESS_USER:
                // The cast requires the event value to be a JoinedUser. Unlike loadUserInfo, this
                // path neither sets Session.buildingName nor refreshes the list.
                userInfo = (JoinedUser) event.getValue();
                if(userInfo.hasJoinedBuilding()) {
                    barTitle.setText(userInfo.getBuilding().getName());
                    barTitle.setCompoundDrawables(null, null, null, null);
                    barTitle.setEnabled(false);
                } else {
                    barTitle.setText(R.string.click_join_building);
                    barTitle.setEnabled(true);
                }
                break;

            case "event_notify_join_building_success":
                // The event value's text is shown at once, and loadUserInfo then reloads the user
                // and refreshes the list.
                barTitle.setText(event.getValue().toString());
                barTitle.setCompoundDrawables(null, null, null, null);
                loadUserInfo();
                break;
            case LoginManager.ACTION_REGISTER_SUCCESS:
            // Register and login share one path: reload the user, which then refreshes the feed.
            case LoginManager.ACTION_LOGIN_SUCCESS:
                loadUserInfo();
                break;
            case "event_notify_login_out":

                // Restores the logged-out title: the join prompt, the arrow drawable on the right
                // at its minimum size with 7dp padding, and a clickable title. setBounds is needed
                // because setCompoundDrawables draws with the drawable's own bounds.
                barTitle.setText(R.string.click_join_building);
                Drawable drawable= getResources().getDrawable(R.drawable.home_head_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                barTitle.setCompoundDrawables(null, null, drawable, null);
                barTitle.setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(), 7.0F));
                barTitle.setEnabled(true);
                mList.startRefresh();
                break;

            case ISSUE_ACT_OK_EVENT:
                // After an activity is issued, the list refresh is restarted.
                mList.startRefresh();
                break;

        }
    }

    private void showNetworkError() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),"网络错误，请检查网络连接",Toast.LENGTH_LONG).show();
         }
    }

    @OnClick({R.id.main_title, R.id.search_edit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title:{
                // unlogined, jump to login interface;

                if(TextUtils.isEmpty(Session.getInstance().token)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if(userInfo != null) {
                    if(userInfo.getBuilding() == null) {
                        startActivity(new Intent(getActivity(), JoinTheBuildingActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), BuildingDetailActivity.class).putExtra("id", userInfo.getBuilding().getId()));
                    }
                }
            } break;

            case R.id.search_edit: {
                // Search opens in home mode.
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", SearchActivity.TYPE_HOME));
            } break;
        }
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onViewCreated is unregistered here, after the base class has
        // left the event bus.
        super.onDestroy();
        getActivity().unregisterReceiver(networkReceiver);
    }
}
