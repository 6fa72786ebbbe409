/*
 * Checks under Robolectric, which supplies an application context, that ImagePageAdapter's setUrls
 * accepts a list that is shorter than the constructor's list and in a different order, and that
 * the count and stored order follow the new list.
 */
package com.calvevan.lslx.ui.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePageAdapterTest {

    @Test
    public void setUrlsTakesAShorterOrReorderedList() {
        ImagePageAdapter adapter = new ImagePageAdapter(new ArrayList<>(Arrays.asList("a", "b", "c")), RuntimeEnvironment.getApplication(), null);
        adapter.setUrls(new ArrayList<>(Arrays.asList("c", "a")));
        assertEquals(2, adapter.getCount());
        // Reads the package-visible urls field directly, so this check depends on setUrls keeping
        // the new list's order, where "c" comes first.
        assertEquals("c", adapter.urls.get(0));
    }
}
