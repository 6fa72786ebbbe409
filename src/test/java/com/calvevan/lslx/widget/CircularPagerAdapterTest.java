/*
 * Checks that CircularPagerAdapter maps each page position onto a real position modulo
 * getRealCount. An anonymous subclass with three real items records the position that each
 * instantiateItem call passes down to instantiateRealItem.
 */
package com.calvevan.lslx.widget;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircularPagerAdapterTest {

    @Test
    public void pagePositionsWrapToRealPositions() {
        final List<Integer> realPositions = new ArrayList<>();
        CircularPagerAdapter adapter = new CircularPagerAdapter() {
            @Override
            public int getRealCount() {
                return 3;
            }

            @Override
            public Object instantiateRealItem(ViewGroup container, int position) {
                realPositions.add(position);
                return position;
            }
        };
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());

        // With three real items the expected list has five entries, so getCount returns 5 here.
        // Positions 3 and 4 wrap to 0 and 1, since 3 mod 3 = 0 and 4 mod 3 = 1.
        for (int position = 0; position < adapter.getCount(); position++) {
            adapter.instantiateItem(container, position);
        }
        assertEquals(List.of(0, 1, 2, 0, 1), realPositions);
    }
}
