package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The screens no job opens: they still open as their code sets them up. */
public class RemainingScreensTest extends AppTest {

    private static String barTitle(AppCompatActivity a) {
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).getText().toString();
    }

    @Test
    public void depositAssessAndProvinceSelectOpen() {
        DepositAssessActivity deposit = Robolectric.buildActivity(DepositAssessActivity.class).setup().get();
        assertEquals("选择方式", barTitle(deposit));

        // Declared persistAcrossReboots, so Android creates it through onCreate(Bundle,
        // PersistableBundle) once it has a persistent state, which is the only create it overrides.
        ActivityController<ProvinceSelectActivity> controller = Robolectric.buildActivity(ProvinceSelectActivity.class);
        ProvinceSelectActivity province = controller.get();
        InstrumentationRegistry.getInstrumentation().callActivityOnCreate(province, null, new PersistableBundle());
        controller.start().postCreate(null).resume().visible();
        assertEquals(province.getString(R.string.province), barTitle(province));
        assertNotNull(province.findViewById(R.id.list));
    }
}
