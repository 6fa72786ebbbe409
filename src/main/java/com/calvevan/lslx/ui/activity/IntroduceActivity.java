/*
 * Shows a static introduction screen: it inflates its layout, installs the shared default action
 * bar, then writes a fixed title into that bar's custom title view.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;

public class IntroduceActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);

        initDefaultActionBar();
        View customView = getSupportActionBar().getCustomView();
        TextView titleView = (TextView) customView.findViewById(R.id.bar_title);
        titleView.setText("玩乎");
    }
}
