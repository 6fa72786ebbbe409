/*
 * Base for the app's activities: it colours the status bar, builds a custom action bar with a
 * title, right text and a home button that acts as back, and can connect the activity to the event
 * bus. Subclasses opt in to events by overriding isEventBusEnabled to return true. onCreate and
 * onDestroy both consult it, so registration and unregistration stay paired, and the two
 * subscriber methods pass non-null events to handleEvent or handleStickyEvent.
 * startAfterBuildingCheck fetches the current session user and picks the next screen from the
 * response.
 */
package com.calvevan.lslx.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.ui.activity.JoinTheBuildingActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActionBarActivity extends ActionBarActivity {

    /**
     * Cached in onCreate, so setupActionBar must run only after super.onCreate.
     */
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // The status bar colour call exists only from Lollipop on, so older devices keep the
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_blue));
        }
        if (isEventBusEnabled()) {
            EventBusUtil.register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void initDefaultActionBar() {
        setupActionBar(null, null);
    }

    public void setupActionBar(String title, String rightText) {
        // Only the custom view is shown, which hides the default title and icons.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.main_blue));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_common);

        // A null or empty title or right text leaves the text from actionbar_common in place;
        // initDefaultActionBar passes null for both.
        if (!TextUtils.isEmpty(title)) {
            TextView barTitle = (TextView) actionBar.getCustomView().findViewById(R.id.bar_title);
            if (barTitle != null) {
                barTitle.setText(title);
            }
        }

        if (!TextUtils.isEmpty(rightText)) {
            TextView barRight = (TextView) actionBar.getCustomView().findViewById(R.id.bar_right);
            if (barRight != null) {
                barRight.setText(rightText);
            }
        }

        // Unlike the title and right views, tv_home is not null-checked, so actionbar_common must
        // contain it.
        TextView homeButton = (TextView) actionBar.getCustomView().findViewById(R.id.tv_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BaseActionBarActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Must return the same value as in onCreate, so that only a registered activity is
        // unregistered.
        if (isEventBusEnabled()) {
            EventBusUtil.unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Goes on after a login as the building gates do: starts next for a user who has joined a
     * building, else JoinTheBuildingActivity. A login does not tell the building, so the user is
     * loaded first.
     */
    protected void startAfterBuildingCheck(final Intent next) {
        // The user id and cookie both come from the Session singleton, so they must already be
        // filled by a login.
        ApiRequest request = new ApiRequest(String.format("users/%s", Session.getInstance().userId));
        HttpClient.get().url(request.getUrl()).addHeader("Cookie", Session.getInstance().cookie).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int statusCode, String message) {
                        // On failure the message is shown as a toast and no activity is started.
                        Toast.makeText(BaseActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        // The response data is wrapped in JoinedUser; next is started unchanged
                        // only when hasJoinedBuilding is true.
                        if (new JoinedUser(response.data).hasJoinedBuilding()) {
                            startActivity(next);
                        } else {
                            startActivity(new Intent(BaseActionBarActivity.this, JoinTheBuildingActivity.class));
                        }
                    }
                });
    }

    /**
     * Off by default; subclasses that need bus events override this.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    protected void handleEvent(BusEvent event) {
    }

    protected void handleStickyEvent(BusEvent event) {
    }

    /**
     * Delivered on the main thread, so handleEvent may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(BusEvent event) {
        if (event != null) {
            handleEvent(event);
        }
    }

    /**
     * Sticky events are also delivered at registration, so a subscriber receives the last posted
     * BusEvent even if it registered after the post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEventBusCome(BusEvent event) {
        if (event != null) {
            handleStickyEvent(event);
        }
    }

}
