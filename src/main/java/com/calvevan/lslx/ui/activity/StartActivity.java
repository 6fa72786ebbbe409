/*
 * Shows the splash layout, then after a fixed 1500 ms delay opens either the guide screen or the
 * main screen, chosen by the boolean firstStart in the private preferences file guideActivity.
 * While that delayed message waits, onCreate deletes the log directory if it exists, copies the
 * stored login values into the shared Session, and asks the server whether a newer build exists,
 * starting UpdateService with the returned download URL when one is needed. The hand-off goes
 * through a static Handler that holds the activity only weakly and drops the message once the
 * activity is gone or finishing.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.calvevan.lslx.R;
import com.calvevan.lslx.login.LoginInfoStore;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.service.UpdateService;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Call;

public class StartActivity extends AppCompatActivity {

	/**
	 * Message codes read by LaunchHandler; MSG_RESERVED is accepted there but leads to no screen
	 * change.
	 */
	public static final int MSG_MAIN = 1;
	public static final int MSG_RESERVED = 2;
	public static final int MSG_GUIDANCE = 4;

	Handler handler;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		handler = new LaunchHandler(StartActivity.this);
		Message msg = new Message();

		// First launch goes to the guide, later launches straight to the main screen
		preferences = getSharedPreferences("guideActivity", MODE_PRIVATE);
		// The default is true, so a missing key counts as a first start and routes to the guide.
		if (preferences.getBoolean("firstStart", true)) {
			msg.what = MSG_GUIDANCE;
		} else {
			msg.what = MSG_MAIN;
		}

		// The hand-off fires 1500 ms later. Log cleanup, session setup and the update check below
		// run right away, before it.
		handler.sendMessageDelayed(msg, 1500);
		clearLogDirectory();
		initUserSession();
		checkForUpdate();
	}

	/**
	 * Sends the installed versionName and versionCode as query values, e.g. versionName 1.2 and
	 * versionCode 12 give version=1.2&builderNum=12. An error response shows nothing, and the
	 * splash hand-off still runs on its timer.
	 */
	private void checkForUpdate() {

		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			ApiRequest request = new ApiRequest(String.format("version/check/update/android?version=%s&builderNum=%s",
					packageInfo.versionName, packageInfo.versionCode));
			HttpClient.get().url(request.getUrl()).build().execute(new ResponseCallback() {
				@Override
				public void onError(Call call, Exception e, int status, int code, String message) {

				}

				@Override
				public void onResponse(ApiResponse apiResponse, int status) {
					String url = apiResponse.data.optString("downloadUrl");
					// optBoolean yields false when the key is absent, so a reply without isNeed
					// starts no update.
					boolean isNeed = apiResponse.data.optBoolean("isNeed");
					boolean isRequired = apiResponse.data.optBoolean("isRequired");

					if (isNeed) {
						Intent sIntent = new Intent(StartActivity.this, UpdateService.class);
						sIntent.putExtra("url", url);
						startService(sIntent);

					}

				}
			});

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void clearLogDirectory() {
		File logDir = new File("/sdcard/log/");
		if (logDir.exists()) {
			logDir.delete();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Being static, the handler keeps no hidden reference to the activity; only the WeakReference
	 * below points at it.
	 */
	static class LaunchHandler extends Handler {
		WeakReference<StartActivity> activityRef;

		LaunchHandler(StartActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StartActivity activity = activityRef.get();
			// The 1500 ms delay can outlast the activity; a cleared reference or a finishing
			// activity drops the message instead of opening a screen.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case MSG_MAIN:
					activity.startActivity(new Intent(activity, MainActivity.class));
					// Finishing the splash removes it from the back stack, so Back from the next
					// screen does not return here.
					activity.finish();
					break;
				case MSG_GUIDANCE:
					activity.startActivity(new Intent(activity, GuidanceActivity.class));
					activity.finish();
					break;
				case MSG_RESERVED:
					break;

			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Copies the stored login values into the shared Session. When get returns null for the token,
	 * cookie becomes the text "token=null", because Java concatenation renders null that way.
	 */
	private void initUserSession() {

		Map<String, String> userInfo = LoginInfoStore.getLoginInfo(this);

		Session.getInstance().token = userInfo.get(LoginInfoStore.KEY_TOKEN_PREF);
		Session.getInstance().userId = userInfo.get(LoginInfoStore.KEY_USER_ID_PREF);
		Session.getInstance().cookie = "token=" + userInfo.get(LoginInfoStore.KEY_TOKEN_PREF);

		// The user id is handed to JPushInterface.setAlias only for a logged-in user.
		if (LoginManager.getInstance().isLoggedIn()) {
			JPushInterface.setAlias(this, 1, Session.getInstance().userId);

		}

	}
}
