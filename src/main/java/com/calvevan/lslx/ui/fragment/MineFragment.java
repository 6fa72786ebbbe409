/*
 * Shows the user's profile screen and routes taps to related screens depending on login and
 * building membership. When the view is created it binds views, styles the title bar, and either
 * shows a logged-out placeholder or, if Session holds a token, fetches the user record. A
 * successful fetch fills userInfo, may set Session.buildingName, and redraws the header. onClick
 * reads Session's token and buildingName to choose the login screen, the join-building screen or
 * the requested screen. When login is needed it passes a request code that onActivityResult maps
 * back to the screen first asked for, and bus events for login, register, joining a building and
 * logout reload or reset the header.
 */
package com.calvevan.lslx.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.ui.activity.BuildingDetailActivity;
import com.calvevan.lslx.ui.activity.CollectionActActivity;
import com.calvevan.lslx.ui.activity.JoinTheBuildingActivity;
import com.calvevan.lslx.ui.activity.LoginActivity;
import com.calvevan.lslx.ui.activity.MyIssueActivity;
import com.calvevan.lslx.ui.activity.MyJoinedActivity;
import com.calvevan.lslx.ui.activity.OrderListActivity;
import com.calvevan.lslx.ui.activity.SettingsActivity;
import com.calvevan.lslx.ui.activity.UserInformationActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import okhttp3.Call;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	public final static String MINE_TYPE = "M";
	/**
	 * The request codes are distinct so onActivityResult can tell which entry sent the user to log
	 * in or edit their profile, and continue to that entry's screen after a successful result.
	 */
	public final static int REQUEST_USER_INFO = 1004;
	public final static int REQUEST_BUILDING_DETAIL = 1005;
	public final static int REQUEST_ORDER_LIST = 1006;
	public final static int REQUEST_ISSUE = 1007;
	public final static int REQUEST_JOINED = 1008;
	public final static int REQUEST_COLLECTION = 1009;
	public final static int REQUEST_BUILDING_JOIN = 1010;

	@BindView(R.id.bar)
	FrameLayout bar;
	@BindView(R.id.bar_title)
	TextView barTitle;
	@BindView(R.id.tv_home)
	TextView btnBack;

	@BindView(R.id.user_icon)
	ImageView userIcon;
	@BindView(R.id.user_name)
	TextView userName;
	@BindView(R.id.building)
	TextView building;
	/**
	 * Created anew by each loadUserInfo call and dismissed from either HTTP callback.
	 */
	ProgressDialog progressDialog;

	/**
	 * Null until a user fetch succeeds or the profile screen returns one; refreshUserInfoViews
	 * does nothing while it is null.
	 */
	private JoinedUser userInfo;

	@Override
	public String getFragmentTag() {
		return "MineFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must come before the lines below, which dereference the bound views.
		ButterKnife.bind(this, view);

		bar.setBackgroundResource(R.color.main_blue);
		barTitle.setText(R.string.mine);
		btnBack.setVisibility(View.GONE);

		// A null or empty token counts as logged out, and no request is sent then.
		if (TextUtils.isEmpty(Session.getInstance().token)) {
			userName.setText("登录/注册");
			userIcon.setImageResource(R.drawable.mine_not_landed_avatar);
		} else {
			loadUserInfo();
		}
	}

	private void loadUserInfo() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();

		// The path is built from the session user id, so userId 42 gives "users/42"; the session
		// cookie is sent along as the Cookie header.
		final ApiRequest request = new ApiRequest(String.format("users/%s", Session.getInstance().userId));

		HttpClient.get().url(request.getUrl())
			  .addHeader("Cookie", Session.getInstance().cookie)
			  .build()
			  .execute(new ResponseCallback() {
				  @Override
				  public void onError(Call call, Exception e, int id, int code, String message) {
					  if (progressDialog != null)
						  progressDialog.dismiss();
				  }

				  @Override
				  public void onResponse(ApiResponse response, int id) {

					  if (progressDialog != null)
						  progressDialog.dismiss();

					  // Every successful response replaces userInfo, so the latest fetch wins.
					  userInfo = new JoinedUser(response.data);

					  if(userInfo.hasJoinedBuilding()){
						  // onClick opens the building-gated screens only when Session.buildingName
						  // is non-empty, so a successful fetch here is what unlocks them.
						  Session.getInstance().buildingName = userInfo.getBuilding().getName();
					  }

					  refreshUserInfoViews();
				  }
			  });
	}

	private void refreshUserInfoViews() {
		if (userInfo != null) {
			// A logout event may have hidden building, so it is made visible again whenever there
			// is a user to show.
			building.setVisibility(View.VISIBLE);
			// Loads the avatar through Glide, centre-cropped, caching the source data on disk and
			// showing the default drawable until the image arrives.
			GlideHelper.getRequestManager(this).load(userInfo.getAvatar())
					.asBitmap().centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.mine_default)
					.into(userIcon);
			// The header line joins the nickname and id; for example, nickname "abc" with id 7
			// gives "abc ID:7".
			userName.setText(userInfo.getNickName() + " ID:" + userInfo.getWanhuId());

			// Users without a building get a prompt text in place of a building name.
			if(!userInfo.hasJoinedBuilding()){
				building.setText("请加楼");
			}else{
				building.setText(userInfo.getBuilding().getName());
			}
		}
	}

	@Override
	@OnClick({R.id.user_icon, R.id.user_name, R.id.building, R.id.my_building, R.id.my_collection, R.id.my_order, R.id.settings,
			R.id.my_activity, R.id.my_issue})
	public void onClick(final View view) {
		// The three header views share one branch: logged out opens login with no result expected,
		// and logged in opens the profile screen with the current userInfo and waits for an edited
		// copy. Each of the five entries after it goes to login for a result when logged out, to
		// the join-building screen when Session has no building name, and otherwise to its own
		// screen.
		switch (view.getId()) {
			case R.id.user_icon:
			case R.id.user_name:
			case R.id.building:
				if (TextUtils.isEmpty(Session.getInstance().token)) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					Intent intent = new Intent(getActivity(), UserInformationActivity.class);

					intent.putExtra("extra_user", userInfo);

					startActivityForResult(intent, REQUEST_USER_INFO);
				}

				break;
			case R.id.my_issue:
				if (TextUtils.isEmpty(Session.getInstance().token)) {
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_ISSUE);
				} else {
					if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
						startActivity(new Intent(getActivity(), JoinTheBuildingActivity.class));
					} else {
						// The user id here comes from the fetched userInfo, while onActivityResult
						// uses Session.userId for the same screen.
						startActivity(new Intent(getActivity(), MyIssueActivity.class).putExtra("id", userInfo.getUserId()));
					}
				}

				break;
			case R.id.my_activity:
				if (TextUtils.isEmpty(Session.getInstance().token)) {
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_JOINED);
				} else {
					if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
						startActivity(new Intent(getActivity(), JoinTheBuildingActivity.class));
					} else {
						startActivity(new Intent(getActivity(), MyJoinedActivity.class));
					}
				}

				break;
			case R.id.my_collection:
				if (TextUtils.isEmpty(Session.getInstance().token)) {
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_COLLECTION);
				} else {
					if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
						startActivity(new Intent(getActivity(), JoinTheBuildingActivity.class));
					} else {
						startActivity(new Intent(getActivity(), CollectionActActivity.class));
					}
				}

				break;
			case R.id.my_building:
				if (TextUtils.isEmpty(Session.getInstance().token)) {
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_BUILDING_DETAIL);
				} else {
					if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
						startActivity(new Intent(getActivity(), JoinTheBuildingActivity.class));
					} else {
						// Passes the fetched building's id so the detail screen knows which
						// building to show.
						startActivity(new Intent(getActivity(), BuildingDetailActivity.class).putExtra("id", userInfo.getBuilding().getId()));
					}
				}

				break;
			case R.id.my_order:
				if (TextUtils.isEmpty(Session.getInstance().token)) {
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_ORDER_LIST);
				} else {
					if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
						startActivity(new Intent(getActivity(), JoinTheBuildingActivity.class));
					} else {
						startActivity(new Intent(getActivity(), OrderListActivity.class));
					}
				}

				break;
			// Settings is the only entry that opens without a token check.
			case R.id.settings:
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; each OK result continues to the screen whose
		// request code came back.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_USER_INFO) {
				// The profile screen returns the possibly edited user under the same "extra_user"
				// key it was given, and the header is redrawn from it.
				userInfo = (JoinedUser) data.getSerializableExtra("extra_user");
				refreshUserInfoViews();
			} else if (requestCode == REQUEST_BUILDING_DETAIL) {
				startActivity(new Intent(getActivity(), BuildingDetailActivity.class));
			} else if (requestCode == REQUEST_ISSUE) {
				startActivity(new Intent(getActivity(), MyIssueActivity.class).putExtra("id", Session.getInstance().userId));
			} else if (requestCode == REQUEST_JOINED) {
				startActivity(new Intent(getActivity(), MyJoinedActivity.class));
			} else if (requestCode == REQUEST_ORDER_LIST) {
				startActivity(new Intent(getActivity(), OrderListActivity.class));
			} else if (requestCode == REQUEST_BUILDING_JOIN) {

			} else if (requestCode == REQUEST_COLLECTION) {
				startActivity(new Intent(getActivity(), CollectionActActivity.class));
			}
		}
	}

	@Override
	protected boolean isEventBusEnabled() {
		return true;
	}

	@Override
	protected void handleEvent(BusEvent event) {
		// Register and login success both refetch the user, so the header and Session.buildingName
		// follow the new account.
		switch (event.getKey()) {
			case LoginManager.ACTION_REGISTER_SUCCESS: {
				loadUserInfo();
				break;
			}
			case LoginManager.ACTION_LOGIN_SUCCESS: {
				loadUserInfo();
				break;
			}
			case "event_notify_join_building_success": {
				// The event value is shown at once as the building name, and the refetch then
				// replaces the header with server data.
				building.setText(event.getValue().toString());

				loadUserInfo();
				break;
			}
			case "event_notify_login_out": {
				// Logout resets only the views, restoring the logged-out label and avatar and
				// hiding the building line.
				userName.setText("登录/注册");
				building.setVisibility(View.GONE);
				userIcon.setImageResource(R.drawable.mine_not_landed_avatar);
				break;
			}
		}
	}
}
