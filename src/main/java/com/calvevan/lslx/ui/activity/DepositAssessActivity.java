/*
 * Shows the activity_deposit_assess layout and sets fixed text as the custom action-bar title.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;

/**
 * 保证金评估
 */

public class DepositAssessActivity extends BaseActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_assess);
        ButterKnife.bind(this);
        initDefaultActionBar();
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).setText("选择方式");
    }

    @Override
    public void onClick(View v) {

    }

}
