/*
 * Checks how RadioLinearLayout handles clicks and quiet checks on its children, here a plain
 * FrameLayout and a RadioButton, and which of its two listeners each one reaches.
 */
package com.calvevan.lslx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioLinearLayoutTest {

    @Test
    public void clickChecksChildAndNotifiesClickOnCheckedOneIsRecheck() {
        Context context = RuntimeEnvironment.getApplication();
        RadioLinearLayout group = new RadioLinearLayout(context);
        FrameLayout tab = new FrameLayout(context);
        tab.setId(1);
        RadioButton button = new RadioButton(context);
        button.setId(2);
        group.addView(tab);
        group.addView(button);
        final List<String> calls = new ArrayList<>();
        group.setOnCheckedChangeListener((g, checkedId) -> calls.add("changed " + checkedId));
        group.setOnRecheckListener(checkedId -> calls.add("recheck " + checkedId));

        // A check without notify changes the state but calls nobody.
        group.checkId(1, false);
        // checkId also works on a child that is not a RadioButton and marks it selected.
        assertTrue(tab.isSelected());
        assertTrue(calls.isEmpty());

        // The click moves the selection to the button, checking and selecting it and clearing the
        // tab's selected state; the change listener logs changed 2.
        button.performClick();
        assertTrue(button.isChecked());
        assertTrue(button.isSelected());
        assertFalse(tab.isSelected());

        // A second click on the already checked button leaves it checked and reaches only the
        // recheck listener, so changed 2 appears just once in calls.
        button.performClick();
        assertTrue(button.isChecked());
        assertEquals(List.of("changed 2", "recheck 2"), calls);
    }
}
