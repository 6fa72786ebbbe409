package com.tordatro.calvevan.calendarview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.c;
import com.prolificinteractive.materialcalendarview.k;
import com.prolificinteractive.materialcalendarview.l;

/**
 * Matches only the one day given to the constructor and gives it a drawable plus a #9a9a9a text
 * span.
 */
public class UnselectedDayDecorator implements k {

    c day;
    Drawable unselectedDrawable;

    public UnselectedDayDecorator(Activity activity, c unselectedDay) {
        // Loaded once here and reused by every call to a(l).
        this.unselectedDrawable = activity.getResources().getDrawable(R.drawable.transparent_unselector);
        this.day = unselectedDay;
    }

    @Override
    public boolean a(c c) {
        // Uses equals, so any value equal to the stored day matches.
        return c.equals(day);
    }

    @Override
    public void a(l l) {
        l.b(unselectedDrawable);
        l.a(new ForegroundColorSpan(Color.parseColor("#9a9a9a")));
    }
}
