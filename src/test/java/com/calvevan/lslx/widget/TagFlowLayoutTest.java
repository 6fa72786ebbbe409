/*
 * Lays out a TagFlowLayout fed by an adapter of three same-size tags and checks that tags fill a
 * row left to right, wrap to a new row when the next one would overflow the width, and that a
 * click reports the tapped view and its adapter position.
 */
package com.calvevan.lslx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    @Test
    public void tagsWrapWhenRowIsFullAndClicksReportPosition() {
        TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
        layout.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, List.of("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tag = new TextView(getContext());
                tag.setText(getItem(position));
                // Every tag is 120 by 40 with no margins set, so the expected positions below are
                // plain sums of these sizes.
                tag.setLayoutParams(new ViewGroup.MarginLayoutParams(120, 40));
                return tag;
            }
        });
        final Object[] clicked = new Object[2];
        layout.setOnTagClickListener((parent, view, position) -> {
            clicked[0] = view;
            clicked[1] = position;
        });

        // An exact width of 300 with an unspecified height lets the layout pick its own height
        // from the rows it needs.
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 300, layout.getMeasuredHeight());

        // Two 120px tags fit in 300px; the third starts a second row.
        assertEquals(80, layout.getMeasuredHeight());
        assertEquals(120, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());

        layout.getChildAt(2).performClick();
        assertSame(layout.getChildAt(2), clicked[0]);
        assertEquals(2, clicked[1]);
    }
}
