package com.calvevan.lslx;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the one instance so that singletons (login, local database, file cache)
 * reach the application context.
 */
public class LslxApp extends Application {

    private static LslxApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static LslxApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
