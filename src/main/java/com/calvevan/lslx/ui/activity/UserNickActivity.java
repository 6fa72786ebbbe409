/*
 * Edits a nickname passed in under the "name" extra and hands it back to the caller under "nick"
 * with RESULT_OK. onCreate sets up the custom action bar with a title, a cancel text that hides
 * the keyboard and finishes, and a save text, then fills the field. It also keeps the clear icon's
 * visibility in step with whether the field has text. Save returns only when the text is non-empty
 * and at most 10 characters; otherwise it shows a toast and the screen stays open.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.util.KeyboardUtils;

public class UserNickActivity extends BaseActionBarActivity{
    @BindView(R.id.edit_nick)
    EditText editNick;
    /**
     * Clear icon beside the field: shown while there is text, and tapping it empties the field.
     */
    @BindView(R.id.edit_cancel)
    ImageView btnCancel;
    /**
     * Starting text from the launching intent; stays null when there is no intent.
     */
    private String nickName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick);
        ButterKnife.bind(this);
        initDefaultActionBar();
        // Title, home and right-hand texts are looked up in the action bar's custom view, which is
        // read only after initDefaultActionBar has run.
        View view = getSupportActionBar().getCustomView();
        TextView titleView = (TextView) view.findViewById(R.id.bar_title);
        titleView.setText(R.string.nick);
        TextView home = (TextView) view.findViewById(R.id.tv_home);
        home.setText(R.string.cancel);
        // Clears all four compound drawables so the home slot shows only the cancel text.
        home.setCompoundDrawables(null,null,null,null);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before finishing; no result is set, so the caller
                // receives RESULT_CANCELED.
                KeyboardUtils.hideKeyboard(editNick,UserNickActivity.this);
                finish();
            }
        });
        final TextView send = (TextView) view.findViewById(R.id.bar_sort);
        send.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if(intent != null){
            nickName = intent.getStringExtra("name");
        }
        editNick.setText(nickName);
        // Puts the caret after the last character so typing continues the existing nickname.
        editNick.setSelection(nickName.length());
        // The watcher added further down fires only on changes, so the clear icon's initial state
        // is set here from the prefilled text.
        if(editNick.getText().length() > 0){
            btnCancel.setVisibility(View.VISIBLE);
        }

        // Shows the clear button on touch when there is text. Returning false lets the field
        // handle the touch too (focus, keyboard, caret, selection).
        editNick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(editNick.getText().length() > 0){
                    btnCancel.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // Opens the soft keyboard on the field as soon as the screen is built.
        KeyboardUtils.showKeyboard(editNick,this);
        send.setText(R.string.save);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text, e.g. after the clear icon was tapped, shows a toast saying the
                // nickname can't be empty and keeps the screen open.
                if(TextUtils.isEmpty(editNick.getText().toString())){
                    Toast.makeText(UserNickActivity.this,"昵称不能为空喔~",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length counts UTF-16 chars, so an 11-character name is rejected with a toast
                // saying it can't exceed 10, while exactly 10 passes.
                if(editNick.getText().toString().length() > 10){
                    Toast.makeText(UserNickActivity.this,"昵称不能超过10个字符",Toast.LENGTH_SHORT).show();
                    return;
                }
                KeyboardUtils.hideKeyboard(editNick,UserNickActivity.this);
                // The result intent carries the edited text under "nick" for the caller's result
                // handler.
                Intent intent = new Intent();
                intent.putExtra("nick",editNick.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        editNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including programmatic setText calls such as the one in the
                // clear handler, so the icon hides as soon as the field is emptied.
                if(editable.length() > 0){
                    btnCancel.setVisibility(View.VISIBLE);
                }else {
                    btnCancel.setVisibility(View.GONE);
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also reaches afterTextChanged, which hides the icon; the
                // explicit GONE keeps this handler from depending on that.
                editNick.setText("");
                btnCancel.setVisibility(View.GONE);
            }
        });
    }

}
