/*
 * Settings screen that shows and clears the app cache, opens the suggestion and about screens,
 * toggles push delivery, and signs the user out. The cache size is read from getCacheDir when the
 * screen opens and again after a clear, which runs on a background thread and reports back on the
 * UI thread. Sign-out is shown only when the session has a token. It goes through a confirmation
 * dialog and a logout POST, and only a successful response clears the local login, hides the
 * button and posts a sticky bus event. The push checkbox mirrors JPushInterface's stopped state.
 */
package com.calvevan.lslx.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.calvevan.lslx.LslxApp;
import com.calvevan.lslx.R;
import com.calvevan.lslx.cache.CacheSizeUtil;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import okhttp3.Call;

public class SettingsActivity extends BaseActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.clear_cache)
    RelativeLayout layoutClear;
    @BindView(R.id.suggest)
    RelativeLayout layoutSuggest;
    @BindView(R.id.about)
    RelativeLayout layoutAbout;
    @BindView(R.id.receive_message)
    CheckBox btnReceive;
    @BindView(R.id.btn_sign_out)
    TextView btnSignOut;
    @BindView(R.id.cache_size)
    TextView cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        initDefaultActionBar();

        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).setText(R.string.settings);
        layoutAbout.setOnClickListener(this);
        layoutSuggest.setOnClickListener(this);
        layoutClear.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);

        // If the size cannot be read, the error is logged and the text view keeps its layout
        // default.
        try {
            String size = CacheSizeUtil.formatSize(CacheSizeUtil.getFileSize(getCacheDir()));
            cacheSize.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sign-out button is visible only while the session holds a non-empty token.
        if (!TextUtils.isEmpty(Session.getInstance().token)) {
            btnSignOut.setVisibility(View.VISIBLE);
        } else {
            btnSignOut.setVisibility(View.GONE);
        }

        // The checkbox starts as the negation of JPushInterface.isPushStopped(this).
        if (JPushInterface.isPushStopped(this)) {
            btnReceive.setChecked(false);
        } else {
            btnReceive.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so setting up the state does not
        // trigger resumePush or stopPush.
        btnReceive.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves four views, told apart by view id; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.clear_cache:
                // Clearing runs on a new thread, and the toast and the recomputed size are posted
                // back with runOnUiThread because views may only be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CacheSizeUtil.clearCache(LslxApp.getInstance().getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs even if clearing threw, since that exception is caught and
                        // only logged above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(SettingsActivity.this, "清除完成，一点痕迹都没留下~", Toast.LENGTH_SHORT).show();
                                    cacheSize.setText(CacheSizeUtil.formatSize(CacheSizeUtil.getFileSize(SettingsActivity.this.getCacheDir())));
                                } catch (Exception e) {
                                    Log.e("", "Clear search history...", e);
                                }
                            }
                        });
                    }
                }).start();
                break;
            case R.id.suggest:
                startActivity(new Intent(this, SuggestActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, IntroduceActivity.class));
                break;
            case R.id.btn_sign_out:
                showSignOutDialog();
                break;
        }
    }

    private void showSignOutDialog() {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定退出此帐号？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        signOut();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void signOut() {
        // The logout POST carries the session cookie; on error nothing local changes, so the user
        // stays signed in.
        ApiRequest request = new ApiRequest("/users/logout");
        HttpClient.postString()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int responseCode, int code, String message) {

                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Toast.makeText(SettingsActivity.this, "成功退出", Toast.LENGTH_SHORT).show();
                        // Local logout happens only after the server accepts. The event is posted
                        // sticky, so a subscriber that registers later still receives it.
                        LoginManager.getInstance().logout();
                        btnSignOut.setVisibility(View.GONE);
                        EventBusUtil.postSticky(new BusEvent("event_notify_login_out"));
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked resumes push and unchecked stops it.
        if (isChecked) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
    }
}
