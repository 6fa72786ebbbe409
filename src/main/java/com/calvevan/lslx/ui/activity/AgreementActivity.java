/*
 * Reads the type extra once and uses that single flag to choose both the action bar title and the
 * text resource, so the two always match.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;

/**
 * Shows a notice by the "type" extra: TYPE_REFUND_NOTICE before paying an order, TYPE_USER_AGREEMENT
 * when registering.
 */
public class AgreementActivity extends BaseActionBarActivity {

    public static final int TYPE_REFUND_NOTICE = 1;
    public static final int TYPE_USER_AGREEMENT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // A missing extra defaults to TYPE_USER_AGREEMENT, and any value other than
        // TYPE_REFUND_NOTICE also shows the agreement.
        boolean refund = getIntent().getIntExtra("type", TYPE_USER_AGREEMENT) == TYPE_REFUND_NOTICE;
        setupActionBar(refund ? "退款须知" : "用户协议", null);
        ((TextView) findViewById(R.id.agreement_text)).setText(refund ? R.string.refund_notice : R.string.user_agreement);
    }
}
