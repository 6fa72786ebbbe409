package com.tordatro.calvevan.libs.util;

import android.content.Context;

public class DensityUtils {

    /**
     * dp → px, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
