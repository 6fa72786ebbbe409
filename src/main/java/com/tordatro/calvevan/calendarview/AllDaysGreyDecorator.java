package com.tordatro.calvevan.calendarview;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.c;
import com.prolificinteractive.materialcalendarview.k;
import com.prolificinteractive.materialcalendarview.l;

/**
 * Matches every value and gives it a #9a9a9a foreground span.
 */
public class AllDaysGreyDecorator implements k {

    public AllDaysGreyDecorator() {

    }

    @Override
    public boolean a(c c) {
        // Returning true for any input makes this apply across the whole range, not to chosen
        // days.
        return true;
    }

    @Override
    public void a(l l) {
        l.a(new ForegroundColorSpan(Color.parseColor("#9a9a9a")));
    }
}
