/*
 * Counts down on a TextView. start disables the view, and each tick shows the prefix plus the
 * whole seconds left. Finishing restores the prefix, re-enables the view and notifies the listener
 * if one is set.
 */
package com.calvevan.lslx.helper;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class CountDownHelper {
    private CountDownTimer timer;
    private View view;
    private Listener listener;

    public interface Listener {
        void onFinish();
    }

    /**
     * secondsInFuture and intervalSeconds are in seconds and are multiplied by 1000 here.
     */
    public CountDownHelper(final TextView view, final String defaultValue, int secondsInFuture, int intervalSeconds) {
        this.view = view;

        // With 60 and 1 the timer is (60000, 990). At 58990 ms left the tick shows (58990+15)/1000
        // = 59, so "59s".
        timer = new CountDownTimer(secondsInFuture * 1000, intervalSeconds * 1000 - 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                view.setText(defaultValue + (millisUntilFinished + 15) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(defaultValue);

                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void start() {
        view.setEnabled(false);
        timer.start();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
