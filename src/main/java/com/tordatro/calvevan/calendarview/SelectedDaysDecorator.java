package com.tordatro.calvevan.calendarview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.c;
import com.prolificinteractive.materialcalendarview.k;
import com.prolificinteractive.materialcalendarview.l;

import java.util.List;

/**
 * Matches any value contained in the list and gives it a drawable and a #333333 text span.
 */
public class SelectedDaysDecorator implements k {

    List<c> days;
    Drawable selectedDrawable;

    public SelectedDaysDecorator(Activity activity, List<c> selectedDays) {
        selectedDrawable = ContextCompat.getDrawable(activity, R.drawable.transparent_selector);
        // The list is held by reference, so later changes to the caller's list change which days
        // match.
        this.days = selectedDays;
    }

    @Override
    public boolean a(c c) {
        // contains compares with equals, so equal values match even if they are separate objects.
        return days.contains(c);
    }

    @Override
    public void a(l l) {
        l.b(selectedDrawable);
        l.a(new ForegroundColorSpan(Color.parseColor("#333333")));
    }
}
