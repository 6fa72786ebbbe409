/*
 * Runs the login screen. Both password sign-in and WeChat authorization show a blocking progress
 * dialog and hand the work to other code. The outcome comes back as BusEvents handled in
 * handleEvent. A success event dismisses the dialog, sets RESULT_OK and closes the screen; a
 * failure event only dismisses it, so the user can try again. The phone field can be prefilled
 * from the intent, and the screen also links to password reset and registration.
 */
package com.calvevan.lslx.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.session.Session;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener {

    @BindView(R.id.phone)
    EditText mEditPhone;

    @BindView(R.id.password)
    EditText mEditPassword;

    @BindView(R.id.forget_password)
    TextView mBtnForgetPassword;

    @BindView(R.id.wechat_icon)
    ImageView mWechatIcon;

    @BindView(R.id.btn_login)
    TextView mBtnLogin;

    @BindView(R.id.btn_to_sign_in)
    TextView mBtnSignIn;

    @BindView(R.id.password_eye)
    ImageView mPasswordEye;

    /**
     * Hold the values last read from the fields; both are refreshed on each login tap.
     */
    private String phone;
    private String password;

    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean passwordVisible = false;

    private ProgressDialog progressDialog;

    /**
     * Static, so all instances share one SDK handle, which is replaced on each WeChat login.
     */
    private static IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        initDefaultActionBar();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing "phone" extra yields null, which leaves the field empty.
            phone = intent.getStringExtra("phone");
            mEditPhone.setText(phone);
        }

        View customView = getSupportActionBar().getCustomView();
        TextView titleView = (TextView) customView.findViewById(R.id.bar_title);
        ImageView rightIconView = (ImageView) customView.findViewById(R.id.bar_right_icon);
        TextView homeView = (TextView) customView.findViewById(R.id.tv_home);

        homeView.setVisibility(View.GONE);
        titleView.setText(R.string.login);
        // The right bar icon closes the screen without setting a result, so the caller sees
        // RESULT_CANCELED.
        rightIconView.setImageResource(R.drawable.common_cancel);
        rightIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Bound to five views through the annotation; the switch routes each tap by view ID.
     */
    @OnClick({R.id.password_eye, R.id.btn_login, R.id.forget_password, R.id.wechat_icon, R.id.btn_to_sign_in})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_eye:
                // Each tap swaps the icon and the transformation method, then flips
                // passwordVisible to match.
                if (passwordVisible) {
                    mPasswordEye.setImageResource(R.drawable.registered_eye_closed);
                    //密码不可见
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordVisible = false;
                    //光标移动到文本末尾
                    mEditPassword.setSelection(mEditPassword.length());
                } else {
                    mPasswordEye.setImageResource(R.drawable.registered_eye_open);
                    //密码可见
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    passwordVisible = true;
                    mEditPassword.setSelection(mEditPassword.length());
                }
                break;
            case R.id.btn_login:
                // Only emptiness is checked, phone before password; the login starts only when
                // both fields are non-empty.
                phone = mEditPhone.getText().toString();
                password = mEditPassword.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is shown first because it can't be cancelled and closes only when
                    // a login result event arrives.
                    showProgressDialog();
                    LoginManager.getInstance().login(phone, password);
                }
                break;
            case R.id.forget_password:
                startActivityForResult(new Intent(this, ResetPasswordActivity.class), 1001);
                break;
            case R.id.wechat_icon:
                loginWithWechat();
                break;
            case R.id.btn_to_sign_in:
                startActivity(new Intent(this, RegisterActivity.class));
                // Finishing here takes the login screen off the back stack once registration
                // opens.
                finish();
                break;
        }

    }

    private void showProgressDialog() {
        // Each call creates a new dialog and overwrites the field, so handleEvent dismisses the
        // most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("登录中...");
        progressDialog.setIndeterminate(false);
        // Not cancellable: the back key won't close it, so the screen waits for a login event.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1002 is passed on to this screen's caller; any other
        // result leaves the screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Returning true opts in to the bus events that handleEvent depends on; the login outcome
        // reaches this screen no other way.
        return true;
    }

    @Override
    protected void handleEvent(BusEvent event) {
        switch (event.getKey()) {
            case LoginManager.ACTION_LOGIN_SUCCESS:
                // The null check covers an event that arrives before any dialog was shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
                break;
            // On failure the screen stays open with its inputs, so only the dialog is closed.
            case LoginManager.ACTION_LOGIN_FAILED:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    public void loginWithWechat() {
        // The dialog is shown before the SDK request and is closed only by a later login event.
        showProgressDialog();
        // Creates and registers the SDK handle with the session's app id before sending; the
        // request asks for user-info scope, and the SDK returns the state value with its response.
        wxApi = WXAPIFactory.createWXAPI(this, Session.getInstance().wxAppId, false);
        wxApi.registerApp(Session.getInstance().wxAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_wanhu";
        wxApi.sendReq(req);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
