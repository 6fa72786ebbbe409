package com.tordatro.calvevan.calendarview;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.c;
import com.prolificinteractive.materialcalendarview.k;
import com.prolificinteractive.materialcalendarview.l;

import java.util.List;

/**
 * Matches every value that equals an entry in the given list and gives it a #333333 foreground
 * span.
 */
public class ListDecorator implements k {

    List<c> days;

    public ListDecorator(List<c> days) {
        this.days = days;
    }

    @Override
    public boolean a(c c) {
        boolean isSelected = false;
        // The scan always visits every entry, even after a match, so the cost grows with the list
        // size.
        for (int i = 0; i < days.size(); i++) {
            if (c.equals(days.get(i)))
                isSelected = true;
        }
        return isSelected;
    }

    @Override
    public void a(l l) {
        l.a(new ForegroundColorSpan(Color.parseColor("#333333")));
    }
}
