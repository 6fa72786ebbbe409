/*
 * Robolectric tests for the booking screen, opened with an activity id and a "type" extra: "2"
 * gives the official form with a calendar and ticket rows, and no type gives the personal sign-up
 * form with name and phone. The helpers lay out the window so the calendar builds its day cells,
 * find those cells by class name, read each cell's date by reflection, and read the colour the
 * decorators left on it. The tests book through to the order screen and the server's order, sign
 * up through to the result screen, go through the checks made before paying, and load with the
 * backend down.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.tordatro.calvevan.libs.util.DateUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J43 booking an official activity, J44 signing up for a personal one, and the booking checks. */
public class BookTest extends AppTest {

    private static BookActivity open(String actId, String type) {
        Intent intent = new Intent().putExtra("extra_act_id", actId);
        // A null type leaves the extra out, which opens the personal sign-up form.
        if (type != null) {
            intent.putExtra("type", type);
        }
        return Robolectric.buildActivity(BookActivity.class, intent).setup().get();
    }

    /** The ticket row's +, - or count view. */
    private static View ticket(BookActivity activity, int row, int id) {
        // Ticket rows are the children of the tickets container in the order the backend lists
        // them; row 0 is the first ticket.
        return ((LinearLayout) activity.findViewById(R.id.tickets)).getChildAt(row).findViewById(id);
    }

    /** The calendar's day views of the shown month (they exist once the calendar is laid out). */
    private static List<TextView> dayViews(Activity activity) {
        // Measures at 1080 px wide with up to 4000 px of height and lays the window out by hand,
        // so the calendar builds its day cells for the shown month.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        List<TextView> out = new ArrayList<>();
        collectDays(activity.findViewById(R.id.calendar_view), out);
        return out;
    }

    private static void collectDays(View view, List<TextView> out) {
        // Cells are matched by their class's simple name, so the test needs no type from the
        // calendar library.
        if ("DayView".equals(view.getClass().getSimpleName())) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDays(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static CalendarDay dayOf(TextView dayView) throws Exception {
        // The cell's date getter is called by reflection; setAccessible lets the call go through
        // whatever the method's access.
        Method getDate = dayView.getClass().getDeclaredMethod("getDate");
        getDate.setAccessible(true);
        return (CalendarDay) getDate.invoke(dayView);
    }

    /** The colour the decorators left on a day (the last foreground span wins). */
    private static int colorOf(TextView dayView) {
        ForegroundColorSpan[] spans = ((Spanned) dayView.getText()).getSpans(0, dayView.length(), ForegroundColorSpan.class);
        // The span added last is taken as the visible colour; a cell with no foreground span would
        // make the index -1 and throw.
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void bookAnOfficialActivityWithDateAndTickets() throws Exception {
        loginNewUser();
        // The ticket endpoint lists dates as millisecond timestamps in strings, turned into
        // calendar days for comparing with the cells.
        JSONArray dates = new JSONObject(call("GET", "/official/activities/1001/ticket", null)).getJSONObject("data").getJSONArray("dateList");
        List<CalendarDay> listed = new ArrayList<>();
        for (int i = 0; i < dates.length(); i++) {
            listed.add(CalendarDay.from(new Date(Long.parseLong(dates.getString(i)))));
        }
        BookActivity activity = open("1001", "2");
        LinearLayout tickets = (LinearLayout) activity.findViewById(R.id.tickets);
        // The rows and the title come from separate loads, so the wait covers both.
        waitFor(() -> tickets.getChildCount() == 2 && !((TextView) activity.findViewById(R.id.act_title)).getText().toString().isEmpty());
        assertEquals("陆家嘴城市定向赛", ((TextView) activity.findViewById(R.id.act_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.joined_num)).getText().toString().matches("已有\\d+人参加"));
        assertEquals("¥99 成人票", ((TextView) ticket(activity, 0, R.id.ticket_name)).getText().toString());
        assertEquals("¥49 儿童票", ((TextView) ticket(activity, 1, R.id.ticket_name)).getText().toString());

        // The calendar opens on tapping the date row: the activity's days dark, the others grey.
        MaterialCalendarView calendar = (MaterialCalendarView) activity.findViewById(R.id.calendar_view);
        assertEquals(View.GONE, calendar.getVisibility());
        click(activity, R.id.date_container);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        CalendarDay picked = listed.get(0);
        // Moves the calendar to the first listed date's month, so that date's cell is among the
        // day cells collected.
        calendar.setCurrentDate(picked, false);
        TextView pickedView = null;
        for (TextView day : dayViews(activity)) {
            CalendarDay date = dayOf(day);
            // Listed days are drawn #333333 and the rest #9a9a9a; the day is the message, so a
            // failure names it.
            assertEquals(date.toString(), listed.contains(date) ? Color.parseColor("#333333") : Color.parseColor("#9a9a9a"), colorOf(day));
            if (date.equals(picked)) {
                pickedView = day;
            }
        }
        pickedView.performClick();
        // The condition is already met; the call lets waitFor's polling run once before the chosen
        // date is read.
        waitFor(() -> true);
        assertEquals(DateUtils.formatDate(picked.getDate()), ((TextView) activity.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, calendar.getVisibility());
        for (TextView day : dayViews(activity)) {
            if (dayOf(day).equals(picked)) {
                assertEquals(Color.RED, colorOf(day));
            }
        }

        // Counts: 2 adults, 1 child then none; the total follows.
        ticket(activity, 0, R.id.btn_count_plus).performClick();
        ticket(activity, 0, R.id.btn_count_plus).performClick();
        ticket(activity, 1, R.id.btn_count_plus).performClick();
        assertEquals("¥247.0", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        ticket(activity, 1, R.id.btn_count_minus).performClick();
        // The second minus finds the count already at 0 and leaves it there, so the total is 2 ×
        // 99 = 198.
        ticket(activity, 1, R.id.btn_count_minus).performClick();
        assertEquals("0", ((EditText) ticket(activity, 1, R.id.ticket_count)).getText().toString());
        assertEquals("¥198.0", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        // A count typed in moves the total too.
        ((EditText) ticket(activity, 1, R.id.ticket_count)).setText("3");
        assertEquals("¥345.0", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        ((EditText) ticket(activity, 1, R.id.ticket_count)).setText("0");
        assertEquals("¥198.0", ((TextView) activity.findViewById(R.id.price)).getText().toString());

        click(activity, R.id.btn_pay);
        // Paying creates the order and closes the screen, opening the order confirmation with the
        // order id as "id".
        waitFor(() -> activity.isFinishing());
        Intent next = nextStarted(activity);
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        JSONObject order = new JSONObject(call("GET", "/orders/" + next.getStringExtra("id") + "/base/info", null)).getJSONObject("data");
        // Only the two adult tickets remain after the child count went back to 0, so the server
        // stores 2 tickets for 198.
        assertEquals(2, order.getInt("totalCount"));
        assertEquals(198, order.getInt("totalPrice"));
        assertEquals("1", order.getString("status"));
        // The order's date is the picked day plus the start time 09:00.
        assertEquals(DateUtils.formatDate(picked.getDate()) + " 09:00", order.getString("date"));
    }

    @Test
    public void signUpForAPersonalActivity() throws Exception {
        String phone = loginNewUser();
        BookActivity activity = open("2002", null);
        waitFor(() -> "周五桌游夜".equals(((TextView) activity.findViewById(R.id.act_title)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ticket_view).getVisibility());
        assertEquals("报名", ((TextView) activity.findViewById(R.id.btn_pay)).getText().toString());
        // The personal form fills in the date by itself, since it has no calendar.
        assertFalse(((TextView) activity.findViewById(R.id.date)).getText().toString().isEmpty());

        ((EditText) activity.findViewById(R.id.edit_name)).setText("小周");
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        click(activity, R.id.btn_pay);
        waitFor(() -> activity.isFinishing());
        // RESULT_OK goes back to the detail page that started this screen for REQUEST_BOOK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent next = nextStarted(activity);
        assertEquals(BookSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The result screen is told type "1", the personal sign-up layout.
        assertEquals("1", next.getStringExtra("type"));
        JSONObject order = new JSONObject(call("GET", "/orders/" + next.getStringExtra("id") + "/pay/success/for/personal", null)).getJSONObject("data");
        assertEquals("小周", order.getString("name"));
        assertEquals(phone, order.getString("phone"));
    }

    @Test
    public void bookingChecks() throws Exception {
        loginNewUser();
        // Activity 1008 has one ticket type and one date: the date is taken as picked, so its
        // picker icon is hidden and the first refusal concerns the tickets.
        BookActivity official = open("1008", "2");
        LinearLayout tickets = (LinearLayout) official.findViewById(R.id.tickets);
        waitFor(() -> tickets.getChildCount() == 1);
        // One date only: it is taken as picked; no date at all is reported first otherwise.
        assertEquals(View.GONE, official.findViewById(R.id.date_icon).getVisibility());
        click(official, R.id.btn_pay);
        assertEquals("请先选择票种", toast());

        // Here a ticket is chosen but none of the several dates, so the date message comes
        // instead.
        BookActivity multi = open("1001", "2");
        LinearLayout multiTickets = (LinearLayout) multi.findViewById(R.id.tickets);
        waitFor(() -> multiTickets.getChildCount() == 2);
        ticket(multi, 0, R.id.btn_count_plus).performClick();
        click(multi, R.id.btn_pay);
        assertEquals("请先选择日期", toast());

        BookActivity person = open("2002", null);
        waitFor(() -> !((TextView) person.findViewById(R.id.act_title)).getText().toString().isEmpty());
        // The personal checks come in order: name first, then phone, then the phone's format; a
        // five-digit number fails the format check.
        click(person, R.id.btn_pay);
        assertEquals("请先填写姓名", toast());
        ((EditText) person.findViewById(R.id.edit_name)).setText("小周");
        click(person, R.id.btn_pay);
        assertEquals("请先填写手机号", toast());
        ((EditText) person.findViewById(R.id.edit_phone)).setText("12345");
        click(person, R.id.btn_pay);
        assertEquals("手机格式不正确", toast());
        assertFalse(person.isFinishing());
    }

    @Test
    public void aFailedLoadEndsTheWaitAndBooksNothingWithoutADate() throws Exception {
        String phone = loginNewUser();
        // With the backend unreachable the load fails; the loading dialog must still close, and a
        // toast reports the failure.
        backendGone();
        BookActivity official = open("1001", "2");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(toast());
        // The calendar and pay, with no dates or tickets loaded.
        click(official, R.id.date_container);
        // Tapping a cell when no dates were loaded does not count as picking one, so paying still
        // asks for a date.
        dayViews(official).get(10).performClick();
        click(official, R.id.btn_pay);
        assertEquals("请先选择日期", toast());

        BookActivity person = open("2002", null);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The backend answers again, but no date was ever given.
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        ((EditText) person.findViewById(R.id.edit_name)).setText("小周");
        ((EditText) person.findViewById(R.id.edit_phone)).setText(phone);
        click(person, R.id.btn_pay);
        assertEquals("请先选择日期", toast());
        assertFalse(person.isFinishing());
    }
}
