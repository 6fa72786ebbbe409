/*
 * Exercises SearchActivity in its home and activity modes against the test backend. open builds
 * the screen with a type extra and stores the screen and its list in fields. search types a
 * keyword, fires the keyboard's search action, waits for loading to end and returns the titles of
 * the rows. The tests check matches by keyword, the empty text, recovery after a request that
 * failed, an empty keyword, and the cancel and back buttons.
 */
package com.calvevan.lslx.ui.activity;

import static com.calvevan.lslx.ListScreens.item;
import static com.calvevan.lslx.ListScreens.rows;
import static com.calvevan.lslx.ListScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J17 and J26: searching the home content and the activities. */
public class SearchTest extends AppTest {

    private SearchActivity screen;
    private RefreshAndLoadMoreListView list;

    /**
     * Must run before field(), search() or emptyShown(), which all read the screen and list fields
     * it sets.
     */
    private void open(int type) {
        screen = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", type)).setup().get();
        list = (RefreshAndLoadMoreListView) screen.findViewById(R.id.list_view);
    }

    private EditText field() {
        return (EditText) screen.findViewById(R.id.edit_search);
    }

    /** Types the keyword, presses the keyboard's search key and waits for the answer. */
    private List<String> search(String keyword) {
        field().setText(keyword);
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // If loading never started, this condition holds at once and the titles returned are
        // whatever the list already held.
        waitFor(() -> !list.isLoadingMore());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Each row is cast to ActItem, so any other kind of row would fail the test with a
            // ClassCastException.
            titles.add(((ActItem) item(list, i)).getTitle());
        }
        return titles;
    }

    private boolean emptyShown() {
        return screen.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeSearchFindsActivitiesByName() {
        open(SearchActivity.TYPE_HOME);
        List<String> titles = search("咖啡");
        // The seeded results must include both named titles, and each title returned must contain
        // the keyword; a failing title is passed as the assertion message.
        assertTrue(titles.contains("手冲咖啡工作坊") && titles.contains("楼下咖啡品鉴"));
        for (String title : titles) {
            assertTrue(title, title.contains("咖啡"));
        }

        // The personal-activity result must open ActPersonDetailActivity for activity 2003.
        int personal = titles.indexOf("楼下咖啡品鉴");
        tap(list, personal);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActPersonDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2003", intent.getStringExtra("extra_act_id"));
    }

    @Test
    public void activitySearchFindsByTitleAndSaysWhenNothingMatches() throws Exception {
        open(SearchActivity.TYPE_ACTIVITY);
        List<String> titles = search("摄影");
        assertEquals(1, titles.size());
        assertEquals("摄影入门讲座", titles.get(0));
        assertTrue(!emptyShown());

        assertEquals(0, search("没有这样的活动").size());
        assertTrue(emptyShown());

        // a search that gets no answer leaves the next one free to go
        backendGone();
        // This search runs with the backend gone; once lslx.base.url points at the server again,
        // the next search must return its single match, so the failed request did not keep the
        // list loading.
        search("摄影");
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        assertEquals(1, search("摄影").size());
    }

    @Test
    public void emptyKeywordSendsNothingCancelClearsAndBackCloses() throws Exception {
        open(SearchActivity.TYPE_ACTIVITY);
        // Searching with an empty keyword: after a pause the list is still empty and the empty
        // text stays hidden, so no search took place.
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(0, rows(list));
        assertTrue(!emptyShown());

        assertEquals(1, search("摄影").size());
        // Cancel clears the field but keeps the last result, one row.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", field().getText().toString());
        assertEquals(1, rows(list));

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
