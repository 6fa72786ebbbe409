package com.calvevan.lslx.image;

import android.util.Log;

public class Logger {

    /**
     * Throwing here blocks instances even when created through reflection.
     */
    private Logger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Tag used by the variants that take no tag argument.
     */
    private static final String TAG = "way";
    /**
     * Public and mutable. Setting it to false silences every method in this class, including the
     * tagged ones.
     */
    public static boolean enabled = true;

    /**
     * Send a INFO log message
     *
     * @param msg The message you would like logged
     */
    public static void info(String msg) {
        // The flag is read on every call, so toggling it affects later messages immediately.
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Send a DEBUG log message
     *
     * @param msg The message you would like logged
     */
    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Send a ERROR log message
     *
     * @param msg The message you would like logged
     */
    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Send a VERBOSE log message
     *
     * @param msg The message you would like logged
     */
    public static void verbose(String msg) {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Send a INFO log message
     *
     * @param tag The tag name you would like to filter the message
     * @param msg The message you would like logged
     */
    public static void infoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Send a DEBUG log message
     *
     * @param tag The tag name you would like to filter the message
     * @param msg The message you would like logged
     */
    public static void debugWithTag(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a ERROR log message
     *
     * @param tag The tag name you would like to filter the message
     * @param msg The message you would like logged
     */
    public static void errorWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Send a VERBOSE log message
     *
     * @param tag The tag name you would like to filter the message
     * @param msg The message you would like logged
     */
    public static void verboseWithTag(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

}
