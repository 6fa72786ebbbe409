/*
 * Darkens the labels of the days held in a list. The calendar asks shouldDecorate about each day,
 * and only list members get the dark text span.
 */
package com.tordatro.calvevan.calendarview;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class ListDecorator implements DayViewDecorator {

    /**
     * The list is kept by reference, not copied, so later edits to the caller's list change which
     * days match.
     */
    List<CalendarDay> days;

    public ListDecorator(List<CalendarDay> days) {
        this.days = days;
    }

    @Override
    public boolean shouldDecorate(CalendarDay c) {
        boolean isSelected = false;
        // This is a linear scan with no early exit; the result is the same as List.contains, which
        // also uses CalendarDay.equals.
        for (int i = 0; i < days.size(); i++) {
            if (c.equals(days.get(i)))
                isSelected = true;
        }
        return isSelected;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.parseColor("#333333")));
    }
}
