/*
 * Greys out every day of a MaterialCalendarView: shouldDecorate accepts every day, so decorate
 * gives each day label the same grey text span.
 */
package com.tordatro.calvevan.calendarview;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class AllDaysGreyDecorator implements DayViewDecorator {

    /**
     * Holds no state, so one instance can serve any calendar.
     */
    public AllDaysGreyDecorator() {

    }

    @Override
    public boolean shouldDecorate(CalendarDay c) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.parseColor("#9a9a9a")));
    }
}
