/*
 * Checks that two screens with no route from the tested flows still start under Robolectric and
 * set their custom action-bar titles. barTitle reads bar_title from each screen's custom
 * action-bar view, and the province screen must also contain its list.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens no job opens: they still open as their code sets them up. */
public class RemainingScreensTest extends AppTest {

    private static String barTitle(AppCompatActivity a) {
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).getText().toString();
    }

    @Test
    public void depositAssessAndProvinceSelectOpen() {
        DepositAssessActivity deposit = Robolectric.buildActivity(DepositAssessActivity.class).setup().get();
        assertEquals("选择方式", barTitle(deposit));

        ProvinceSelectActivity province = Robolectric.buildActivity(ProvinceSelectActivity.class).setup().get();
        // The expected title is read from R.string.province, so the check follows the resource
        // text.
        assertEquals(province.getString(R.string.province), barTitle(province));
        assertNotNull(province.findViewById(R.id.list));
    }
}
