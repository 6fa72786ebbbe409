package com.calvevan.lslx.image;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * 图片加载入口. The request manager follows the lifecycle of the activity or fragment it is
 * given; an application context gives one that lives as long as the app.
 */
public class GlideHelper {

    public static RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }

    public static RequestManager getRequestManager(Fragment fragment) {
        return Glide.with(fragment);
    }
}
