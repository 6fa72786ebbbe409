/*
 * Runs the sign-up screen. The user enters a phone number, requests an SMS verification code, sets
 * a password and submits. The result arrives later as a bus event. onClick handles every button.
 * The code button checks the phone, greys itself, starts a countdown and posts to the signup code
 * endpoint. The commit button checks that all three fields are filled, shows a blocking spinner
 * and passes the values to LoginManager.register. handleEvent closes that spinner on either
 * register event. On success it also opens the building-joining screen and finishes with
 * RESULT_OK.
 */
package com.calvevan.lslx.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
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
import com.calvevan.lslx.helper.CountDownHelper;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.util.KeyboardUtils;
import com.tordatro.calvevan.libs.util.StringUtil;

import okhttp3.Call;
import okhttp3.MediaType;

public class RegisterActivity extends BaseActionBarActivity implements View.OnClickListener {


    @BindView(R.id.phone)
    EditText mEditPhone;
    @BindView(R.id.code)
    EditText mEditCode;
    @BindView(R.id.btn_verification_code)
    TextView mBtnCode;
    @BindView(R.id.password)
    EditText mEditPassword;
    @BindView(R.id.agreement)
    TextView mAgreement;
    @BindView(R.id.btn_commit)
    TextView mBtnCommit;
    @BindView(R.id.password_eye)
    ImageView mPasswordEye;
    /**
     * Starts false, so the first tap on the eye shows the password in plain text; only the
     * password_eye branch of onClick flips it.
     */
    private boolean passwordVisible = false;
    /**
     * Read from the launching intent's "type" extra, which defaults to 1 when the extra is absent;
     * with no intent at all the field stays at Java's default 0.
     */
    private int registerType;
    /**
     * Filled in by requestVerificationCode via String.format, e.g. phone 12345678901 gives
     * /sms/send/user/signup/verify/code/for/12345678901.
     */
    public static final String signUpCodePath = "/sms/send/user/signup/verify/code/for/%s";
    /**
     * Set only when a code is requested, for that request. The commit step registers with the
     * current text of the phone field.
     */
    private String phoneNumber;
    /**
     * A new dialog is built by each showProgressDialog call and dismissed in handleEvent; it is
     * null until the first commit, hence the null checks there.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        // Must come after setContentView so the annotated fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        initDefaultActionBar();
        Intent intent = getIntent();
        if (intent != null) {
            registerType = intent.getIntExtra("type", 1);
        }
        // The custom action bar view is expected to hold bar_title, bar_right_icon and tv_home; if
        // a lookup returns null, the calls below throw.
        View customView = getSupportActionBar().getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.bar_title);
        ImageView rightIcon = (ImageView) customView.findViewById(R.id.bar_right_icon);
        TextView mHome = (TextView) customView.findViewById(R.id.tv_home);
        mHome.setVisibility(View.GONE);
        title.setText(R.string.login);
        rightIcon.setImageResource(R.drawable.common_cancel);
        // The cancel icon closes the screen without calling setResult, so a caller waiting for a
        // result gets RESULT_CANCELED.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Overwrites the login title set a few lines up, so the bar shows user_sign_in.
        title.setText(R.string.user_sign_in);

        //用户协议超链接
        String agreementText = "我已阅读并同意 " + "示例用户协议";
        SpannableString agreementSpan = new SpannableString(agreementText);
        // The link and underline run from index 7 to the end: the space after the seven-character
        // prefix, then the agreement name.
        agreementSpan.setSpan(new URLSpan(""), 7, agreementSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//跳转网页
        agreementSpan.setSpan(new UnderlineSpan(), 7, agreementSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 设置下划线
        // Colour starts one character later, at 8, so the space is underlined but not coloured.
        agreementSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_tip_a)), 8, agreementSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体颜色

        mAgreement.setText(agreementSpan);
        // LinkMovementMethod lets the URLSpan take taps; the click listener below opens
        // AgreementActivity with TYPE_USER_AGREEMENT.
        mAgreement.setMovementMethod(new LinkMovementMethod());
        mAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this, AgreementActivity.class).putExtra("type", AgreementActivity.TYPE_USER_AGREEMENT));
            }
        });
    }

    /**
     * Called only after onClick has disabled and greyed the code button. The listener's onFinish
     * undoes that, restoring the enabled state, the label and the normal background.
     */
    private void startVerificationCountdown() {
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
        // The request is sent after the countdown starts, so the button stays locked while the
        // network call is pending.
        requestVerificationCode();
    }

    private void requestVerificationCode() {
        // Builds the path from signUpCodePath and the phoneNumber captured in onClick. The body is
        // the Gson serialisation of the request's params, and the reply only drives toasts and
        // button state.
        ApiRequest request = new ApiRequest(String.format(signUpCodePath, phoneNumber));
        HttpClient.postString().url(request.getUrl())
                .content(new Gson().toJson(request.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
                        // With an empty error message nothing is shown and the button stays
                        // disabled until the countdown ends. With a message, the button is enabled
                        // again while the countdown keeps running.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            mBtnCode.setEnabled(true);
                        }
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Toast.makeText(RegisterActivity.this, "验证码已发送~", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @OnClick({R.id.password_eye, R.id.btn_verification_code, R.id.btn_commit, R.id.btn_to_sign_in})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.password_eye:                          //设置密码可见性
                if (passwordVisible) {
                    mPasswordEye.setImageResource(R.drawable.registered_eye_closed);
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                    // Swapping the transformation method resets the text, so the cursor is moved
                    // back to the end.
                    mEditPassword.setSelection(mEditPassword.length());
                } else {
                    mPasswordEye.setImageResource(R.drawable.registered_eye_open);
                    // HideReturnsTransformationMethod shows the characters as typed.
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                    mEditPassword.setSelection(mEditPassword.length());
                }
                break;
            case R.id.btn_to_sign_in:
                // Finishing after starting LoginActivity means Back does not return to the sign-up
                // form.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            case R.id.btn_verification_code:
                //获取验证码
                phoneNumber = mEditPhone.getText().toString();
                // phoneNumber is stored even when these checks reject it; only the valid branch
                // goes on to use it.
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(RegisterActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isPhoneNumber(mEditPhone.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "手机格式不正确~", Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtils.hideKeyboard(mEditCode, RegisterActivity.this);
                    // The button stays disabled until the countdown's onFinish runs, or until an
                    // error with a message enables it.
                    mBtnCode.setEnabled(false);
                    mBtnCode.setBackgroundResource(R.drawable.btn_login_gray);
                    startVerificationCountdown();
                }
                break;
            case R.id.btn_commit:
                // Only emptiness is checked here; the phone format is checked only in the
                // code-request branch.
                if (TextUtils.isEmpty(mEditPhone.getText().toString())
                        || TextUtils.isEmpty(mEditCode.getText().toString())
                        || TextUtils.isEmpty(mEditPassword.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner can't be cancelled, so the screen stays blocked until
                    // handleEvent gets a register success or failure event.
                    showProgressDialog();
                    //注册
                    LoginManager.getInstance().register(mEditPhone.getText().toString(), mEditPassword.getText().toString(), mEditCode.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("登录中...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Opts this activity into bus events, which handleEvent relies on to learn the register
        // result.
        return true;
    }

    @Override
    protected void handleEvent(BusEvent event) {
        // Keys other than the two register actions are ignored.
        switch (event.getKey()) {
            case LoginManager.ACTION_REGISTER_SUCCESS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                startActivity(new Intent(this, JoinTheBuildingActivity.class));
                // setResult is called before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            case LoginManager.ACTION_REGISTER_FAILED:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On failure only the spinner is closed; the form keeps its values and no message
                // is shown here.
                break;
            default:
                break;

        }
    }
}
