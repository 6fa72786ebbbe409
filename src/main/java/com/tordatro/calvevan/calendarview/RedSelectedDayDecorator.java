/*
 * Marks one chosen day with a red selection drawable and red text. shouldDecorate matches only
 * that day, by equality, and decorate applies both styles to it.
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

public class RedSelectedDayDecorator implements DayViewDecorator {

    CalendarDay day;
    Drawable selectedDrawable;

    public RedSelectedDayDecorator(Activity activity, CalendarDay selectedDay) {
        // Loaded once from the activity's resources and shared by every day this decorator styles,
        // rather than loaded again on each decorate call.
        this.selectedDrawable = ContextCompat.getDrawable(activity, R.drawable.red_selector);
        this.day = selectedDay;
    }

    @Override
    public boolean shouldDecorate(CalendarDay c) {
        // Equality on CalendarDay compares the day value, so a different instance for the same
        // date still matches.
        return c.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectedDrawable);
        view.addSpan(new ForegroundColorSpan(Color.RED));
    }
}
