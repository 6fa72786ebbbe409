/*
 * Opens MainActivity straight on the Mine tab through the "item" extra and checks the profile
 * summary as the user changes on the backend. The summary shows the login label when logged out,
 * then the nickname with the ID, the no-building label and a downloaded avatar, and finally the
 * building name, which Session also records. A second test taps gated entries while logged out,
 * completes login through a simulated activity result, and checks that the entry's own screen
 * opens afterwards.
 */
package com.calvevan.lslx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.ui.activity.BuildingDetailActivity;
import com.calvevan.lslx.ui.activity.LoginActivity;
import com.calvevan.lslx.ui.activity.MainActivity;
import com.calvevan.lslx.ui.activity.MyIssueActivity;
import com.tordatro.calvevan.libs.session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J61: the Mine tab's profile summary. */
public class MineFragmentTest extends AppTest {

    private static MainActivity openMine() {
        // Each call builds a fresh MainActivity, so changes made through call() show up in the
        // next summary.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("item", MainActivity.TAB_MINE)).setup().get();
    }

    @Test
    public void summaryShowsAvatarNameIdAndBuildingOrTheLoginLabel() throws Exception {
        MainActivity out = openMine();
        assertEquals("登录/注册", ((TextView) out.findViewById(R.id.user_name)).getText().toString());

        loginNewUser();
        String id = Session.getInstance().userId;
        // Edits the profile on the backend directly, not through the app.
        call("POST", "/users/" + id, "{\"nickName\":\"楼下小王\",\"qiniuKey\":\"seed/avatar-10003.png\"}");
        MainActivity main = openMine();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        waitFor(() -> name.getText().toString().contains("ID:"));
        assertEquals("楼下小王 ID:" + id, name.getText().toString());
        assertEquals("请加楼", ((TextView) main.findViewById(R.id.building)).getText().toString());
        // The placeholder (a resource) gives way to the picture downloaded from the avatar URL.
        ImageView icon = (ImageView) main.findViewById(R.id.user_icon);
        // A drawable not made from a resource reports -1 here, which tells the downloaded bitmap
        // apart from the placeholder.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);

        // Assigns building "301" on the backend. The next summary shows its name, and
        // Session.buildingName holds it too.
        call("POST", "/users/" + id, "{\"building\":{\"buildingId\":\"301\"}}");
        main = openMine();
        TextView building = (TextView) main.findViewById(R.id.building);
        waitFor(() -> "上海中心大厦".equals(building.getText().toString()));
        assertEquals("上海中心大厦", Session.getInstance().buildingName);
    }

    /** Taps the entry logged out, logs in as phone, and returns what the tab opens once login returns. */
    private static Intent afterLogin(int entry, String phone) {
        // The entry starts LoginActivity for a result. The test logs in through the helper,
        // delivers RESULT_OK for that same intent, and returns the screen the tab starts in
        // response.
        MainActivity main = openMine();
        click(main, entry);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login(phone, SEED_PASSWORD);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        return nextStarted(main);
    }

    @Test
    public void entriesTappedLoggedOutOpenAfterLogin() throws Exception {
        String phone = loginNewUser();
        // Logs out inside the app, while the phone number is kept for the login helper.
        LoginManager.getInstance().logout();
        Intent issues = afterLogin(R.id.my_issue, phone);
        assertEquals(MyIssueActivity.class.getName(), issues.getComponent().getClassName());
        // The issues screen gets the logged-in user's id under "id".
        assertEquals(Session.getInstance().userId, issues.getStringExtra("id"));

        LoginManager.getInstance().logout();
        assertEquals(BuildingDetailActivity.class.getName(), afterLogin(R.id.my_building, phone).getComponent().getClassName());
    }
}
