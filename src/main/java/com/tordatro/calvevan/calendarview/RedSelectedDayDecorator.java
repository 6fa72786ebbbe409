package com.tordatro.calvevan.calendarview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.c;
import com.prolificinteractive.materialcalendarview.k;
import com.prolificinteractive.materialcalendarview.l;

/**
 * Matches only the one day given to the constructor and gives it a drawable plus a red text span.
 */
public class RedSelectedDayDecorator implements k {

    c day;
    Drawable selectedDrawable;

    public RedSelectedDayDecorator(Activity activity, c selectedDay) {
        // Loaded once here, so every matching call reuses the same drawable instance.
        this.selectedDrawable = ContextCompat.getDrawable(activity, R.drawable.red_selector);
        this.day = selectedDay;
    }

    @Override
    public boolean a(c c) {
        // Uses equals, so any value equal to the stored day matches, not only the same object.
        return c.equals(day);
    }

    @Override
    public void a(l l) {
        l.b(selectedDrawable);
        l.a(new ForegroundColorSpan(Color.RED));
    }
}
