/*
 * Drives the joined-users list, a user's profile and the creator's check-in confirmation under
 * Robolectric, using seeded activities 1001 and 2001 and user 10002. Each flow taps a detail page,
 * takes the Intent that page started and builds the next screen from it, so the extras carried
 * across are checked along the way. The lists load asynchronously, so assertions on their rows go
 * through waitFor polls. Several tests first log in fresh accounts and publish or join activities,
 * so the order of login calls decides who owns each activity and who looks at it.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J36, J40, J59, J60: who joined, a user's profile, and the creator confirming a check-in. */
public class PeopleTest extends PageTestBase {

    /**
     * Runs the joined-users screen through its whole setup with the Intent as given, so the act id
     * and type extras set by a detail-page tap reach it unchanged.
     */
    private static JoinedUserActivity people(Intent intent) {
        return Robolectric.buildActivity(JoinedUserActivity.class, intent).setup().get();
    }

    /**
     * Opens a profile from the user id alone; that is the only extra the detail page is seen to
     * send in profileAndJoinedActivities.
     */
    private static OtherUserDetailActivity profile(String userId) {
        return Robolectric.buildActivity(OtherUserDetailActivity.class, new Intent().putExtra("extra_user_id", userId)).setup().get();
    }

    /**
     * Both the joined-users screen and the profile screen keep their list under R.id.list, so one
     * cast serves both; the profile's list is later recast to RefreshAndLoadMoreListView to reach
     * its footer.
     */
    private static ListView list(android.app.Activity page) {
        return (ListView) page.findViewById(R.id.list);
    }

    /** The titles of the activities a list holds. */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Walks the adapter rather than the visible children, so rows scrolled off screen
            // still count; adapter items that are not ActItem are skipped, so the size equals the
            // number of activities.
            if (list.getAdapter().getItem(i) instanceof ActItem) {
                out.add(((ActItem) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return out;
    }

    @Test
    public void whoJoined() throws Exception {
        // Seeded activity 1001 opens as an official page; its user strip must lead to the joined
        // list with that act id and type 1.
        ActDetailActivity page = official("1001");
        click(page.findViewById(R.id.user_layout));
        Intent intent = nextStarted(page);
        assertEquals(JoinedUserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("extra_act_id"));
        assertEquals(1, intent.getIntExtra("type", 0));
        JoinedUserActivity joined = people(intent);
        assertEquals("参与用户", text(joined.getSupportActionBar().getCustomView(), R.id.bar_title));
        View row = row(list(joined), R.id.nick, "阿敏");
        // On this type 1 list the row's confirm button is hidden, unlike the type 2 list the
        // creator gets in creatorConfirmsACheckIn.
        assertEquals(View.GONE, row.findViewById(R.id.btn_confirm).getVisibility());
        // The row's view_layout is the tap target, and the started profile Intent must carry
        // 10002, the id of the member on that row.
        click(row.findViewById(R.id.view_layout));
        Intent profile = nextStarted(joined);
        assertEquals(OtherUserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10002", profile.getStringExtra("extra_user_id"));

        // The personal page 2001 also sends type 1 here, while the creator's own page in
        // creatorConfirmsACheckIn sends 2.
        ActPersonDetailActivity person = personal("2001");
        click(person.findViewById(R.id.user_layout));
        assertEquals(1, nextStarted(person).getIntExtra("type", 0));

        // A freshly logged-in user publishes an activity that nobody joins; its list, opened
        // directly with type 2, must end up showing the empty text.
        loginNewUser();
        String nobody = publish("无人报名", inTwoDays(), inTwoDays() + HOUR, 0, "0");
        JoinedUserActivity empty = people(new Intent().putExtra("extra_act_id", nobody).putExtra("type", 2));
        waitFor(() -> "暂无人员参加".equals(text(empty, R.id.tv_empty)));
    }

    @Test
    public void aFailedPageOffersARetry() throws Exception {
        // With the backend unreachable, the activity variant (no type extra) and the building
        // variant (id plus TYPE_BUILDING) must both show the retry text.
        backendGone();
        // an activity's and a building's people
        for (Intent intent : new Intent[]{new Intent().putExtra("extra_act_id", "1001"),
                new Intent().putExtra("id", "1").putExtra("type", JoinedUserActivity.TYPE_BUILDING)}) {
            JoinedUserActivity page = people(intent);
            // The text is searched from the list's parent, so it may sit in a sibling view rather
            // than in a row.
            waitFor(() -> shows((View) list(page).getParent(), "加载失败，点击重试"));
        }
    }

    @Test
    public void profileAndJoinedActivities() throws Exception {
        // Tapping issue_container on personal activity 2001 must open the profile of user 10002.
        ActPersonDetailActivity page = personal("2001");
        click(page.findViewById(R.id.issue_container));
        Intent intent = nextStarted(page);
        assertEquals(OtherUserDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10002", intent.getStringExtra("extra_user_id"));

        // Built from the started Intent itself, not through profile(), so the extras the detail
        // page sends are enough to load name, company and building.
        OtherUserDetailActivity profile = Robolectric.buildActivity(OtherUserDetailActivity.class, intent).setup().get();
        waitFor(() -> "阿敏".equals(text(profile, R.id.nick)));
        assertEquals("云帆设计", text(profile, R.id.company));
        assertEquals("上海中心大厦", text(profile, R.id.building));
        // Both seeded titles must appear in the profile's activity list, which fills after the
        // profile fields.
        waitFor(() -> titles(list(profile)).contains("周五桌游夜") && titles(list(profile)).contains("陆家嘴城市定向赛"));
        click(profile.findViewById(R.id.btn_back));
        assertTrue(profile.isFinishing());

        // a user who joined nothing, then eleven activities: two pages
        String joiner = loginNewUser();
        // joiner holds the value loginNewUser returned, which loginAs takes later to switch back
        // to this account; me() gives its user id for the profile screen.
        String joinerId = me();
        OtherUserDetailActivity nobody = profile(joinerId);
        // A user who joined nothing gets the empty text and a hidden list.
        waitFor(() -> nobody.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(nobody).getVisibility());
        // A second new account publishes eleven activities, and the joiner signs up for all of
        // them, so the joiner's list is one page of ten plus one more.
        loginNewUser();
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            ids.add(publish("夜跑" + i, inTwoDays(), inTwoDays() + HOUR, 0, "0"));
        }
        loginAs(joiner);
        for (String id : ids) {
            signUp(id);
        }
        OtherUserDetailActivity many = profile(joinerId);
        // The first load must stop at exactly ten titles; the next page is fetched through the
        // load-more footer view.
        waitFor(() -> titles(list(many)).size() == 10);
        View more = ((RefreshAndLoadMoreListView) list(many)).getLoadMoreFootView();
        click(more);
        waitFor(() -> titles(list(many)).size() == 11);
        // Eleven distinct titles show that the second page appended the one remaining activity
        // instead of repeating rows from the first page.
        assertEquals(11, new HashSet<>(titles(list(many))).size());
        // Another load finds nothing new and changes the footer's tip text, while the list stays
        // visible and the empty text hidden.
        click(more);
        waitFor(() -> "没有更多了".equals(text(more, R.id.foot_tipsTextView)));
        assertEquals(View.VISIBLE, list(many).getVisibility());
        assertEquals(View.GONE, many.findViewById(R.id.empty_text).getVisibility());

        // With the backend gone, a new profile screen must show the retry text somewhere in its
        // window.
        backendGone();
        OtherUserDetailActivity offline = profile(joinerId);
        waitFor(() -> shows(offline.getWindow().getDecorView(), "加载失败，点击重试"));
    }

    @Test
    public void creatorConfirmsACheckIn() throws Exception {
        // Three fresh accounts: the creator publishes an activity starting three seconds from now,
        // then the participant and the other account each sign up.
        String creator = loginNewUser();
        long start = System.currentTimeMillis() + 3000;
        String id = publish("确认签到", start, start + HOUR, 0, "0");
        String participantPhone = loginNewUser();
        // Nick for a fresh account as the test expects it: a fixed prefix plus the login value
        // from index 7 on; row() finds rows by that nick.
        String participant = "用户" + participantPhone.substring(7);
        signUp(id);
        String other = "用户" + loginNewUser().substring(7);
        signUp(id);
        // The sign-in calls are made only once the start time has passed; the first is made as the
        // other account, which was still logged in, and the second as the participant.
        sleepUntil(start + 100);
        call("POST", "/users/signin/for/activity/" + id, "{\"activityId\":\"" + id + "\"}");
        loginAs(participantPhone);
        call("POST", "/users/signin/for/activity/" + id, "{\"activityId\":\"" + id + "\"}");
        // Back to the creator, whose own detail page must open the list as type 2 with the confirm
        // button shown.
        loginAs(creator);

        ActPersonDetailActivity page = personal(id);
        click(page.findViewById(R.id.user_layout));
        Intent intent = nextStarted(page);
        assertEquals(2, intent.getIntExtra("type", 0));
        JoinedUserActivity joined = people(intent);
        View confirm = row(list(joined), R.id.nick, participant).findViewById(R.id.btn_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals("确认", ((android.widget.TextView) confirm).getText().toString());
        // The confirm succeeds in place: the same button view changes its text and is disabled
        // without the list being reloaded.
        click(confirm);
        waitForToast("确认成功");
        assertEquals("已确认", ((android.widget.TextView) confirm).getText().toString());
        assertFalse(confirm.isEnabled());

        // A new list built from the same Intent still shows the confirmed state, so it comes from
        // the backend and not from the old view.
        JoinedUserActivity again = people(intent);
        assertEquals("已确认", text(row(list(again), R.id.nick, participant), R.id.btn_confirm));

        // the confirmed row drawn in the other participant's recycled view confirms nobody
        ListView rows = list(again);
        // getView is called by hand with the other account's row as the convertView, so the
        // adapter redraws the confirmed participant into a view that earlier showed someone else.
        View recycled = row(rows, R.id.nick, other);
        int confirmed = rows.getPositionForView(row(rows, R.id.nick, participant));
        View reused = rows.getAdapter().getView(confirmed, recycled, rows);
        // Earlier toasts are cleared so the null check only sees what this click produces.
        ShadowToast.reset();
        click(reused.findViewById(R.id.btn_confirm));
        // The toast check waits until after finishRequests.
        finishRequests();
        assertNull(toast());
        // A fresh list must still show the other account as unconfirmed, so the tap on the reused
        // view confirmed nobody.
        assertEquals("确认", text(row(list(people(intent)), R.id.nick, other), R.id.btn_confirm));

        // the other participant drawn in the view just confirmed gets an enabled, unconfirmed-looking button
        ListView first = list(joined);
        // The reverse case: the unconfirmed account is drawn into the participant's confirmed,
        // disabled view.
        int otherAt = first.getPositionForView(row(first, R.id.nick, other));
        android.widget.TextView button = (android.widget.TextView) first.getAdapter()
                .getView(otherAt, row(first, R.id.nick, participant), first).findViewById(R.id.btn_confirm);
        assertTrue(button.isEnabled());
        // The redrawn button must be enabled again and use the main_white text color, and tapping
        // it must confirm the other account.
        assertEquals(joined.getResources().getColor(R.color.main_white), button.getCurrentTextColor());
        click(button);
        waitForToast("确认成功");
    }
}
