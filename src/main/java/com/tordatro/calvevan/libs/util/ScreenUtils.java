package com.tordatro.calvevan.libs.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * Screen width in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
