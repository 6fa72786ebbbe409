/*
 * Edits a company name and hands it back to the caller. onCreate sets the title, shows the
 * keyboard and pre-fills the field from the "name" extra. The action-bar save button rejects empty
 * text; otherwise it returns RESULT_OK with the text under EXTRA_COMPANY, hides the keyboard and
 * finishes. Leaving any other way sets no result here.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.util.KeyboardUtils;

public class EditCompanyActivity extends BaseActionBarActivity {

    /**
     * The result-extra key the caller reads when this activity returns RESULT_OK.
     */
    public static final String EXTRA_COMPANY = "company";
    @BindView(R.id.edit_company)
    EditText editCompany;

    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_company);
        ButterKnife.bind(this);
        initDefaultActionBar();
        View view = getSupportActionBar().getCustomView();
        TextView title = (TextView) view.findViewById(R.id.bar_title);
        title.setText(R.string.company);

        KeyboardUtils.showKeyboard(editCompany, this);

        Intent intent = getIntent();
        // Falls back to 0 when there is no "user_id" extra.
        userId = intent.getIntExtra("user_id", 0);
        String company = intent.getStringExtra("name");
        // A "null" in any case, such as "NULL", is skipped as well, so the field starts empty.
        if (!TextUtils.isEmpty(company) && !"null".equalsIgnoreCase(company)) {
            editCompany.setText(company);
        }

        TextView save = (TextView) view.findViewById(R.id.bar_right);
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length entry is rejected; a single space passes and is returned as "
                // ".
                if (TextUtils.isEmpty(editCompany.getText().toString())) {
                    Toast.makeText(EditCompanyActivity.this, "请填写公司名称喔~", Toast.LENGTH_SHORT).show();
                } else {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_COMPANY, editCompany.getText().toString());
                    setResult(RESULT_OK, result);
                    KeyboardUtils.hideKeyboard(editCompany, EditCompanyActivity.this);
                    finish();
                }
            }
        });
    }
}
