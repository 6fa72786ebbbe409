/*
 * Runs the password reset screen. The user enters a phone number, requests an SMS code from the
 * find-password endpoint, then types a new password twice and submits. The code flow matches
 * sign-up: the code button is locked during a countdown. The finish button needs all four fields
 * filled and two identical passwords before resetPassword sends the code and new credentials as
 * JSON. On success the screen posts RESET_PASSWORD_SUCCESS_EVENT on the bus, opens LoginActivity
 * with the phone number and finishes. On error it only shows a toast.
 */
package com.calvevan.lslx.ui.activity;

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

import com.google.gson.Gson;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.helper.CountDownHelper;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.util.DeviceUtils;
import com.tordatro.calvevan.libs.util.KeyboardUtils;
import com.tordatro.calvevan.libs.util.StringUtil;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {

    @BindView(R.id.phone)
    EditText mEditPhone;
    @BindView(R.id.code)
    EditText mEditCode;
    @BindView(R.id.btn_verification_code)
    TextView mBtnCode;
    @BindView(R.id.password)
    EditText mEditPassword;
    @BindView(R.id.password_again)
    EditText mEditPasswordAgain;

    @BindView(R.id.password_eye)
    ImageView mPasswordEye;
    /**
     * Starts false, so the first eye tap shows the password; the toggle changes only
     * mEditPassword, not the repeat field.
     */
    private boolean passwordVisible = false;

    /**
     * Bus key carried by the BusEvent posted after a successful reset.
     */
    public static final String RESET_PASSWORD_SUCCESS_EVENT = "reset_password_success";
    /**
     * Filled in with phoneNumber, e.g. 12345678901 gives
     * /sms/send/find/password/verify/code/for/12345678901.
     */
    public static final String findPasswordCodePath = "/sms/send/find/password/verify/code/for/%s";
    /**
     * Captured from the phone field when a code is requested. resetPassword reads the field again,
     * so a number edited after the request is the one sent with the reset.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        // Must follow setContentView so the annotated fields are found in the inflated layout.
        ButterKnife.bind(this);
        initDefaultActionBar();
        View customView = getSupportActionBar().getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.bar_title);
        title.setText(R.string.reset_password);
    }

    private void startVerificationCountdown() {
        // Same order as sign-up: the countdown starts first, then the request goes out. onFinish
        // restores the label, background and enabled state that onClick changed.
        CountDownHelper mCountDown = new CountDownHelper(mBtnCode, "", 60, 1);
        mCountDown.setListener(new CountDownHelper.Listener() {
            @Override
            public void onFinish() {
                mBtnCode.setEnabled(true);
                mBtnCode.setText(R.string.verification_code);
                mBtnCode.setBackgroundResource(R.drawable.btn_login);
            }
        });
        mCountDown.start();
        requestVerificationCode();
    }

    private void requestVerificationCode() {
        // The path uses the phoneNumber stored in onClick; the body is the Gson serialisation of
        // the request's params.
        ApiRequest request = new ApiRequest(String.format(findPasswordCodePath, phoneNumber));
        HttpClient.postString().url(request.getUrl())
                .content(new Gson().toJson(request.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
                        // An empty error message leaves the button disabled until the countdown
                        // finishes; a non-empty one re-enables it while the countdown keeps
                        // running.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(ResetPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            mBtnCode.setEnabled(true);
                        }
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Toast.makeText(ResetPasswordActivity.this, "验证码已发送~", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @OnClick({R.id.password_eye, R.id.btn_verification_code, R.id.btn_finish})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.password_eye:                          //设置密码可见性
                if (passwordVisible) {
                    mPasswordEye.setImageResource(R.drawable.registered_eye_closed);
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                    // Changing the transformation method resets the text, so the cursor is put
                    // back at the end.
                    mEditPassword.setSelection(mEditPassword.length());
                } else {
                    mPasswordEye.setImageResource(R.drawable.registered_eye_open);
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                    mEditPassword.setSelection(mEditPassword.length());
                }
                break;
            case R.id.btn_verification_code:
                //获取验证码
                phoneNumber = mEditPhone.getText().toString();
                // phoneNumber is stored before it is checked; only the valid branch uses it.
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(ResetPasswordActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isPhoneNumber(mEditPhone.getText().toString())) {
                    Toast.makeText(ResetPasswordActivity.this, "手机格式不正确~", Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtils.hideKeyboard(mEditCode, ResetPasswordActivity.this);
                    mBtnCode.setEnabled(false);
                    mBtnCode.setBackgroundResource(R.drawable.btn_login_gray);
                    startVerificationCountdown();
                }
                break;
            case R.id.btn_finish:
                // All four fields must be non-empty before the two passwords are compared.
                if (TextUtils.isEmpty(mEditPhone.getText().toString())
                        || TextUtils.isEmpty(mEditCode.getText().toString())
                        || TextUtils.isEmpty(mEditPassword.getText().toString())
                        || TextUtils.isEmpty(mEditPasswordAgain.getText().toString())) {
                    Toast.makeText(ResetPasswordActivity.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
                } else {
                    // String.equals is exact and case-sensitive, so "abc1" and "Abc1" count as
                    // different.
                    if (!mEditPassword.getText().toString().equals(mEditPasswordAgain.getText().toString())) {
                        Toast.makeText(this, "两次密码填写不一致", Toast.LENGTH_SHORT).show();
                    } else {
                        //重置密码
                        resetPassword();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Sends the verification code together with a signinEntity object
     * (mobile, password, app_id, device_id, acount_type).
     */
    private void resetPassword() {
        // The credentials go in a nested signinEntity object, with verifyCode beside it at the top
        // level.
        JSONObject signinJson = new JSONObject();
        JSONObject requestJson = new JSONObject();
        try {
            signinJson.put("mobile", mEditPhone.getText().toString());
            signinJson.put("password", mEditPassword.getText().toString());
            signinJson.put("app_id", "YOUR_APP_ID");
            signinJson.put("device_id", DeviceUtils.getDeviceUuid(this));
            signinJson.put("acount_type", "lslx");
            requestJson.put("verifyCode", mEditCode.getText().toString());
            requestJson.put("signinEntity", signinJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The phone number appears both in this path and in signinEntity.mobile; both are read
        // from the field at this moment.
        ApiRequest request = new ApiRequest(String.format("/users/change/password/for/%s", mEditPhone.getText().toString()));
        HttpClient.postString().url(request.getUrl())
                .content(requestJson.toString())
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
                        // Only a toast is shown; the form keeps its values for another try.
                        Toast.makeText(ResetPasswordActivity.this, String.format("重置失败，%s", errorMessage), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Toast.makeText(ResetPasswordActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
                        // Any bus subscriber keyed on RESET_PASSWORD_SUCCESS_EVENT is notified;
                        // LoginActivity then gets the number through its "phone" extra.
                        EventBusUtil.post(new BusEvent(ResetPasswordActivity.RESET_PASSWORD_SUCCESS_EVENT));
                        startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class).putExtra("phone", mEditPhone.getText().toString()));
                        finish();
                    }
                });
    }
}
