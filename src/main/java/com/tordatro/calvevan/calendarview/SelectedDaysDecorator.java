/*
 * Highlights a set of days with a transparent selection drawable and dark text. Membership comes
 * from the list passed to the constructor and is checked with CalendarDay.equals.
 */
package com.tordatro.calvevan.calendarview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.calvevan.lslx.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class SelectedDaysDecorator implements DayViewDecorator {

    List<CalendarDay> days;
    Drawable selectedDrawable;

    public SelectedDaysDecorator(Activity activity, List<CalendarDay> selectedDays) {
        // Loaded once and reused for every matching day, rather than fetched on each decorate
        // call.
        selectedDrawable = ContextCompat.getDrawable(activity, R.drawable.transparent_selector);
        this.days = selectedDays;
    }

    @Override
    public boolean shouldDecorate(CalendarDay c) {
        // The list is held by reference, so adding or removing days changes later matches without
        // building a new decorator.
        return days.contains(c);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectedDrawable);
        view.addSpan(new ForegroundColorSpan(Color.parseColor("#333333")));
    }
}
