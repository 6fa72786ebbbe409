/*
 * Runs the account screens against the backend the base class provides. It covers phone login, the
 * WeChat hand-off, the password eye on three screens, registration with an SMS code and its
 * countdown, the user agreement, and resetting a password. Helpers type into fields, click and
 * wait for a toast by its text, and read the latest progress dialog and raw shared preferences.
 * After a successful login, the token must turn up in the session, in LoginInfoStore and in
 * LoginManager's preferences, with the user id set as the push alias. After a refusal, nothing may
 * be stored.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.login.LoginInfoStore;
import com.calvevan.lslx.login.LoginManager;
import com.tordatro.calvevan.libs.session.Session;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8–J13: log in, WeChat login, password eye, register, user agreement, reset password. */
public class AccountTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and waits for a toast with this text (earlier toasts are forgotten first). */
    private static void clickForToast(Activity activity, int id, String text) {
        // Resetting first means a toast with the same text from an earlier click can't satisfy the
        // wait.
        ShadowToast.reset();
        click(activity, id);
        waitForToast(text);
    }

    private static ProgressDialog progress() {
        // The newest dialog is taken to be the progress dialog the screens show while calling the
        // backend.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static String progressMessage() {
        return shadowOf(progress()).getMessage().toString();
    }

    private static String pref(String file, String key) {
        // Returns null when the key is absent, so a missing value fails the equality checks
        // instead of matching an empty string.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Makes an account straight at the backend, without logging in. */
    private static String newAccount(String password) throws Exception {
        String phone = newPhone();
        // Asking for a signup code makes the backend record one, which server.lastSmsCode reads
        // back for the signup call.
        call("POST", "/sms/send/user/signup/verify/code/for/" + phone, "{}");
        call("POST", "/users/signup", "{\"mobile\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"sms_verify_code\":\"" + server.lastSmsCode(phone) + "\"}");
        return phone;
    }

    @Test
    public void phoneLoginStoresTheLoginAndClosesWithOk() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "13800000004");
        type(login, R.id.password, SEED_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The progress dialog is already up when the click returns, before the backend answers.
        assertTrue(progress().isShowing());
        assertEquals("登录中...", progressMessage());

        // The screen finishes only after the backend's answer is handled, so this waits out the
        // network round trip.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(progress().isShowing());
        Session session = Session.getInstance();
        // 13800000004 is the seeded account with user id 10004.
        assertEquals("10004", session.userId);
        assertEquals("token=" + session.token, session.cookie);
        assertEquals(session.token, LoginInfoStore.getLoginInfo(login).get(LoginInfoStore.KEY_TOKEN_PREF));
        assertEquals("10004", LoginInfoStore.getLoginInfo(login).get(LoginInfoStore.KEY_USER_ID_PREF));
        assertEquals(session.token, pref(LoginManager.USER_TOKEN, LoginManager.KEY_TOKEN));
        // The user id also becomes the push alias.
        assertEquals("10004", pref("jpush_stand_in", "alias"));
        // the stored token is a live login at the backend
        assertTrue(call("GET", "/users/null", null).contains("\"userId\":\"10004\""));
    }

    @Test
    public void loginChecksTheFieldsAndShowsTheServersRefusal() {
        // A login stored beforehand lets the test see that a refused login wipes it.
        LoginInfoStore.saveLoginInfo(RuntimeEnvironment.getApplication(), LoginManager.TYPE_SELF, "10004", "old-token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Fields are checked in order: empty phone first, then empty password, and only then is
        // the backend asked.
        clickForToast(login, R.id.btn_login, "请填写手机号");
        type(login, R.id.phone, "13800000004");
        clickForToast(login, R.id.btn_login, "请填写密码");

        type(login, R.id.password, "wrong-password");
        clickForToast(login, R.id.btn_login, "登录失败，密码错误");
        assertFalse(progress().isShowing());
        assertFalse(login.isFinishing());
        assertNull(Session.getInstance().token);
        // The earlier token reads back as empty, not as old-token.
        assertEquals("", LoginInfoStore.getLoginInfo(login).get(LoginInfoStore.KEY_TOKEN_PREF));
    }

    @Test
    public void wechatLoginHandsTheAuthRequestToWechat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click shows progress and starts WeChat's entry activity with a userinfo-scope auth
        // request, while the login screen stays open.
        click(login, R.id.wechat_icon);
        assertTrue(progress().isShowing());
        assertEquals("登录中...", progressMessage());
        Intent wechat = nextStarted(login);
        // WeChat isn't installed, so this start is all that happens
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", wechat.getComponent().getClassName());
        assertEquals("snsapi_userinfo", wechat.getStringExtra("_wxapi_sendauth_req_scope"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        // The same eye behaviour is expected on the login, register and reset screens.
        Activity[] screens = {
                Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                Robolectric.buildActivity(ResetPasswordActivity.class).setup().get()};
        for (Activity screen : screens) {
            EditText password = (EditText) screen.findViewById(R.id.password);
            ImageView eye = (ImageView) screen.findViewById(R.id.password_eye);
            password.setText("secret");
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
            click(screen, R.id.password_eye);
            assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            assertEquals(R.drawable.registered_eye_open, shadowOf(eye.getDrawable()).getCreatedFromResId());
            // After the switch the cursor sits at the end of the text, 6 being the length of
            // secret.
            assertEquals(6, password.getSelectionEnd());
            click(screen, R.id.password_eye);
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
            assertEquals(R.drawable.registered_eye_closed, shadowOf(eye.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void registerWithSmsCodeOpensJoinTheBuilding() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Going to sign-in starts the register screen and closes the login screen.
        click(login, R.id.btn_to_sign_in);
        Intent intent = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The register screen is built from the intent the login screen sent.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String phone = newPhone();
        type(register, R.id.phone, phone);
        TextView codeButton = (TextView) register.findViewById(R.id.btn_verification_code);
        clickForToast(register, R.id.btn_verification_code, "验证码已发送~");
        // The button shows 60s and is disabled as soon as the send succeeds.
        assertEquals("60s", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        String code = server.lastSmsCode(phone);
        assertNotNull(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", codeButton.getText().toString());
        // 1 + 60 = 61 seconds is past the 60-second count, so the button's own label comes back
        // and it is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        type(register, R.id.code, code);
        type(register, R.id.password, "pw-" + phone);
        clickForToast(register, R.id.btn_commit, "注册成功");
        // Registration also logs in, so the dialog, now closed, last showed the login message.
        assertFalse(progress().isShowing());
        assertEquals("登录中...", progressMessage());
        // A new account goes on to the join-the-building screen, and the register screen returns
        // RESULT_OK.
        assertEquals(JoinTheBuildingActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(Session.getInstance().token, pref(LoginManager.USER_TOKEN, LoginManager.KEY_TOKEN));
        assertEquals(Session.getInstance().userId, pref("jpush_stand_in", "alias"));
        assertTrue(call("GET", "/users/null", null).contains("\"userId\":\"" + Session.getInstance().userId + "\""));
    }

    @Test
    public void registerChecksTheFieldsAndShowsTheServersRefusal() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // These checks run before any SMS is sent: an empty phone, then a number in the wrong
        // format.
        clickForToast(register, R.id.btn_verification_code, "请填写手机号");
        type(register, R.id.phone, "12345678901");
        clickForToast(register, R.id.btn_verification_code, "手机格式不正确~");
        // A badly formatted number never reaches the backend, so no code was recorded for it.
        assertNull(server.lastSmsCode("12345678901"));
        clickForToast(register, R.id.btn_commit, "信息填写不完整");

        String phone = newPhone();
        type(register, R.id.phone, phone);
        clickForToast(register, R.id.btn_verification_code, "验证码已发送~");
        // The wrong code 0 makes the backend refuse the signup, and nobody is logged in.
        type(register, R.id.code, "0");
        type(register, R.id.password, SEED_PASSWORD);
        clickForToast(register, R.id.btn_commit, "注册失败，验证码错误");
        assertFalse(progress().isShowing());
        assertFalse(register.isFinishing());
        assertNull(Session.getInstance().token);

        // the code that came by SMS, typed into a register screen opened again
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A wrong attempt doesn't use up the code: the one sent earlier still signs the number up.
        type(again, R.id.phone, phone);
        type(again, R.id.code, server.lastSmsCode(phone));
        type(again, R.id.password, SEED_PASSWORD);
        clickForToast(again, R.id.btn_commit, "注册成功");
    }

    @Test
    public void agreementOpensFromRegister() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("我已阅读并同意 示例用户协议", ((TextView) register.findViewById(R.id.agreement)).getText().toString());
        click(register, R.id.agreement);
        Intent intent = nextStarted(register);
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));

        // The agreement screen opened with type 2 shows the user_agreement string in full.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        assertEquals(agreement.getString(R.string.user_agreement),
                ((TextView) agreement.findViewById(R.id.agreement_text)).getText().toString());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = newAccount("old-pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forget_password);
        // Forget-password starts the reset screen for a result, with request code 1001.
        ShadowActivity.IntentForResult forReset = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ResetPasswordActivity.class.getName(), forReset.intent.getComponent().getClassName());
        assertEquals(1001, forReset.requestCode);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, forReset.intent).setup().get();
        type(reset, R.id.phone, phone);
        clickForToast(reset, R.id.btn_verification_code, "验证码已发送~");
        assertEquals("60s", ((TextView) reset.findViewById(R.id.btn_verification_code)).getText().toString());
        type(reset, R.id.code, server.lastSmsCode(phone));
        type(reset, R.id.password, "new-pw");
        type(reset, R.id.password_again, "new-pw");
        clickForToast(reset, R.id.btn_finish, "重置成功");
        // A finished reset starts the login screen and closes itself.
        Intent back = nextStarted(reset);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(reset.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // The login screen opened from the reset comes with the phone number already filled in.
        assertEquals(phone, ((EditText) again.findViewById(R.id.phone)).getText().toString());
        type(again, R.id.password, "old-pw");
        // The old password no longer works once it has been reset.
        clickForToast(again, R.id.btn_login, "登录失败，密码错误");
        type(again, R.id.password, "new-pw");
        click(again, R.id.btn_login);
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void resetPasswordChecksTheFields() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        clickForToast(reset, R.id.btn_verification_code, "请填写手机号");
        // Ten digits fail the format check that the eleven-digit numbers used elsewhere pass.
        type(reset, R.id.phone, "1380000000");
        clickForToast(reset, R.id.btn_verification_code, "手机格式不正确~");
        // With the fields empty, the finish button refuses before it compares passwords.
        clickForToast(reset, R.id.btn_finish, "信息填写不完整");
        type(reset, R.id.code, "123456");
        type(reset, R.id.password, "a1");
        // The trailing space makes the two entries differ, so the passwords are compared as typed,
        // without trimming.
        type(reset, R.id.password_again, "a1 ");
        clickForToast(reset, R.id.btn_finish, "两次密码填写不一致");
        // None of the failed checks starts another screen.
        assertNull(nextStarted(reset));
    }
}
