/*
 * Shows a screen holding a list view bound from its layout. onCreate sets the layout, binds the
 * list and puts the province string into the default action bar's title, which must exist before
 * that lookup.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;

public class ProvinceSelectActivity extends BaseActionBarActivity {

    @BindView(R.id.list) ListView mList;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_select);
        ButterKnife.bind(this);
        initDefaultActionBar();
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).setText(R.string.province);
    }
}
