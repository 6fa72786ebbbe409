/*
 * Shows a CustomDialog that was given a TextView twice through showSafely under Robolectric,
 * dismissing it between the shows, and checks each time that the view's parent is the dialog's
 * content_panel.
 */
package com.calvevan.lslx.widget;

import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.calvevan.lslx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void aDialogWithACustomViewShowsAgainAfterItWasDismissed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        TextView custom = new TextView(activity);
        CustomDialog dialog = new CustomDialog();
        dialog.setCustomView(custom);
        for (int shown = 0; shown < 2; shown++) {
            dialog.showSafely(fm);
            // Runs the queued fragment transaction now, so the dialog's view exists before it is
            // inspected; the same call after dismiss finishes the removal before the next round.
            fm.executePendingTransactions();
            assertSame(dialog.getView().findViewById(R.id.content_panel), custom.getParent());
            dialog.dismiss();
            fm.executePendingTransactions();
        }
    }
}
