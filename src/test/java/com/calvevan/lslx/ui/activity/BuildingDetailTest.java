/*
 * Tests the building detail screen opened from the Mine tab, and the member list opened from that
 * screen's avatars, with Robolectric-built activities against a backend. Each test first calls
 * loginToBuildingOfFour. Through its static fields, the first call creates the building with four
 * members, and any later call only logs back in as the last member who joined. The first test
 * checks the navigation intent and the rendered name, address, avatars and count. The second opens
 * the member list and checks that its order is newest member first.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.model.JoinedUserRow;
import com.tordatro.calvevan.libs.session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J57 my building and J58 its members. */
public class BuildingDetailTest extends AppTest {

    /**
     * Null until loginToBuildingOfFour has created the building; once it is set, later calls skip
     * creation and only log in.
     */
    private static String buildingId;
    /** Members' ids, first joined first. */
    private static final List<String> members = new ArrayList<>();
    /**
     * Phone of the third new user, the last to join; later calls log back in with it and
     * SEED_PASSWORD.
     */
    private static String lastPhone;

    /** A building of four members (made once), logged in as the last one to join. */
    private static void loginToBuildingOfFour() throws Exception {
        // The first call builds everything; later calls reuse the static state, so both tests see
        // the same building and viewer.
        if (buildingId == null) {
            buildingId = newBuilding("虹桥测试中心", "上海市闵行区申长路988号", "31.19400", "121.32000");
            // The user logged in right after newBuilding is recorded as the first member.
            members.add(Session.getInstance().userId);
            // Three more users join, so the building ends up with four members: the creator plus
            // three.
            for (int i = 0; i < 3; i++) {
                lastPhone = loginNewUser();
                String id = Session.getInstance().userId;
                // Attaches the user just logged in to the building by posting their id together
                // with the building id.
                call("POST", "/users/" + id, "{\"userId\":\"" + id + "\",\"building\":{\"buildingId\":\"" + buildingId + "\"}}");
                members.add(id);
            }
        } else {
            // Later calls log in as the last joiner, the same user the first call ended on.
            login(lastPhone, SEED_PASSWORD);
        }
    }

    @Test
    public void myBuildingFromMineShowsNameAddressAvatarsAndCount() throws Exception {
        loginToBuildingOfFour();
        // Marks first start as done in the guideActivity preferences before MainActivity is built,
        // so it is set up as on a later start.
        RuntimeEnvironment.getApplication().getSharedPreferences("guideActivity", Context.MODE_PRIVATE).edit().putBoolean("firstStart", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbt_mine).performClick();
        // The Mine tab shows the building name only once the profile has loaded, so the test waits
        // for it before tapping my_building.
        waitFor(() -> "虹桥测试中心".equals(text(main, R.id.building)));
        // Clears intents started so far, so nextStarted returns the one from the my_building tap.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.my_building).performClick();
        Intent intent = nextStarted(main);
        assertEquals(BuildingDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(buildingId, intent.getStringExtra("id"));

        BuildingDetailActivity detail = Robolectric.buildActivity(BuildingDetailActivity.class, intent).setup().get();
        waitFor(() -> "虹桥测试中心".equals(text(detail, R.id.name)));
        assertEquals("我的楼宇", ((TextView) detail.getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).getText().toString());
        assertEquals("上海市闵行区申长路988号", text(detail, R.id.address));
        // With four members, three avatars are laid out in user_container and the total, 4, is
        // shown in more_user_icon.
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.user_container)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.more_user_icon).getVisibility());
        assertEquals("4", text(detail, R.id.more_user_icon));
    }

    @Test
    public void membersOpenFromTheAvatars() throws Exception {
        loginToBuildingOfFour();
        BuildingDetailActivity detail = Robolectric.buildActivity(BuildingDetailActivity.class, new Intent().putExtra("id", buildingId)).setup().get();
        // The avatars arrive asynchronously; the test waits for at least one before tapping
        // user_layout.
        waitFor(() -> ((LinearLayout) detail.findViewById(R.id.user_container)).getChildCount() > 0);
        detail.findViewById(R.id.user_layout).performClick();
        Intent intent = nextStarted(detail);
        assertEquals(JoinedUserActivity.class.getName(), intent.getComponent().getClassName());
        // The member list is opened with type 3 and the building id.
        assertEquals(3, intent.getIntExtra("type", 0));
        assertEquals(buildingId, intent.getStringExtra("id"));

        JoinedUserActivity joined = Robolectric.buildActivity(JoinedUserActivity.class, intent).setup().get();
        ListView list = (ListView) joined.findViewById(R.id.list);
        List<String> ids = new ArrayList<>();
        // Each poll rebuilds ids from scratch, so retries don't pile up duplicates; items that
        // aren't JoinedUserRow are skipped.
        waitFor(() -> {
            ids.clear();
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof JoinedUserRow) {
                    ids.add(((JoinedUserRow) list.getItemAtPosition(i)).getId());
                }
            }
            return !ids.isEmpty();
        });
        // members holds join order; reversed, [creator, u1, u2, u3] becomes [u3, u2, u1, creator],
        // the top-down order the list must show.
        List<String> lastJoinedFirst = new ArrayList<>(members);
        Collections.reverse(lastJoinedFirst);
        assertEquals(lastJoinedFirst, ids);
    }
}
