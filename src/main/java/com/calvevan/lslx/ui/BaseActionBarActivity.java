package com.calvevan.lslx.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActionBarActivity extends ActionBarActivity {

    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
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
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.main_blue));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_common);

        if (!TextUtils.isEmpty(title)) {
            TextView barTitle = (TextView) actionBar.getCustomView().findViewById(R.id.bar_title);
            if (barTitle != null) {
                barTitle.setText(title);
            }
        }

        if (!TextUtils.isEmpty(rightText)) {
            TextView rTitle = (TextView) actionBar.getCustomView().findViewById(R.id.bar_right);
            if (rTitle != null) {
                rTitle.setText(rightText);
            }
        }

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
        if (isEventBusEnabled()) {
            EventBusUtil.unregister(this);
        }
        super.onDestroy();
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    protected void handleEvent(BusEvent event) {
    }

    protected void handleStickyEvent(BusEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(BusEvent event) {
        if (event != null) {
            handleEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEventBusCome(BusEvent event) {
        if (event != null) {
            handleStickyEvent(event);
        }
    }

}
