/*
 * Targets a single day by equality and gives it the transparent unselector drawable and the grey
 * text value that the all-days decorator also uses.
 */
package com.tordatro.calvevan.calendarview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.calvevan.lslx.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class UnselectedDayDecorator implements DayViewDecorator {

    /**
     * The one day to style; shouldDecorate compares each calendar day against it with
     * CalendarDay.equals.
     */
    CalendarDay day;
    Drawable unselectedDrawable;

    public UnselectedDayDecorator(Activity activity, CalendarDay unselectedDay) {
        // Loaded once here and reused by every call to decorate(view).
        this.unselectedDrawable = activity.getResources().getDrawable(R.drawable.transparent_unselector);
        this.day = unselectedDay;
    }

    @Override
    public boolean shouldDecorate(CalendarDay c) {
        return c.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(unselectedDrawable);
        // This is the same grey as the all-days decorator, so the text of this day matches the
        // default grey of the rest.
        view.addSpan(new ForegroundColorSpan(Color.parseColor("#9a9a9a")));
    }
}
