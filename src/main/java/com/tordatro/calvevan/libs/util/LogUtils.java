/*
 * A thin wrapper around android.util.Log, gated by the DEBUG_ENABLED flag. It also has helpers
 * that clear or dump logcat through a shell command and that append request records to a file on
 * external storage. When the flag is off, every log method returns 0 without logging; when it is
 * on, each returns Log's result. The single-argument variants build their tag through callerTag.
 * Both static fields are public and mutable, so any code can switch logging on or change the
 * default tag at run time.
 */
package com.tordatro.calvevan.libs.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LogUtils {
    public static String LOG_TAG = "lslx";
    public static boolean DEBUG_ENABLED = false;

    /**
     * With debugging off this returns LOG_TAG without walking the stack. With it on, it reads a
     * fixed frame index, so adding or removing a call between the logging call site and here
     * shifts which frame it names.
     */
    protected static String callerTag() {
        if (!DEBUG_ENABLED) {
            return LOG_TAG;
        }
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        // The tag has the form /File.java:42.
        return "/" + caller.getFileName() + ":" + caller.getLineNumber();
    }

    public static String getCallStackPath() {
        StackTraceElement[] callerStack = Thread.currentThread().getStackTrace();
        String stack = "";
        // Walks from the outermost frame to the innermost, so the string ends with the frames for
        // this method and for getStackTrace itself.
        for(int i = callerStack.length - 1; i >= 0; i--) {
            stack += "/" + callerStack[i].getFileName() + ":" + callerStack[i].getLineNumber();
        }
        return stack;
    }


    public static int logDebug(String message) {
        return logDebug(callerTag(), message);
    }

    public static int logDebug(String tag, String message) {
        if (!DEBUG_ENABLED) {
            return 0;
        }
        // Concatenating with "" turns a null message into the text null before it reaches Log.
        return Log.d(tag, ""+message);
    }

    public static int logError(String message) {
        return logError(callerTag(), message);
    }

    public static int logError(String tag, String message) {
        if (!DEBUG_ENABLED) {
            return 0;
        }
        return Log.e(tag, ""+message);
    }

    public static int logException(String message, Throwable tr) {
        if (!DEBUG_ENABLED) {
            return 0;
        }
        // Passing the throwable makes Log append its stack trace.
        return Log.e(callerTag(), ""+message, tr);
    }

    public static int logInfo(String message) {
        return logInfo(callerTag(), message);

    }

    public static int logInfo(String tag, String message) {
        if (!DEBUG_ENABLED) {
            return 0;
        }
        return Log.i(tag, ""+message);
    }

    public static int logVerbose(String message) {
        return logVerbose(callerTag(), message);
    }

    public static int logVerbose(String tag, String message) {
        if (!DEBUG_ENABLED) {
            return 0;
        }
        return Log.v(tag, ""+message);
    }

    public static int logWarn(String message) {
        return logWarn(callerTag(), message);
    }

    public static int logWarn(String tag, String message) {
        if (!DEBUG_ENABLED) {
            return 0;
        }
        return Log.w(tag, ""+message);
    }

    /**
     * 清理日志
     */
    public static void clearLogcat() {
        LogUtils.logDebug("clear logcat");
        List<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        commandLine.add("-c");
        String[] command = commandLine.toArray(new String[0]);
        try {
            // exec starts logcat -c and returns without waiting for it to finish.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取日志文件
     */
    public static boolean saveLogcatToFile() {
        List<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        commandLine.add("-d");
        String[] command = commandLine.toArray(new String[commandLine.size()]);
        try {
            // logcat -d dumps the current buffer and exits, so the read loop below ends at end of
            // stream.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            File mobileLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator).concat("lslx.log"));
            if (mobileLog.exists()) {
                mobileLog.delete();
            }
            OutputStreamWriter outputStream = new OutputStreamWriter(new FileOutputStream(mobileLog));
            int i = -1;
            // Copies one character at a time from the process output into lslx.log at the root of
            // external storage.
            while ((i = bufferedReader.read()) != -1) {
                outputStream.write(i);
            }
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void logRequest(final String message, final Map params) {
        if (!DEBUG_ENABLED) {
            return;
        }
        try {
            final File requestLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator).concat("lslx_request.log"));
            // The file is created on the calling thread; the write itself happens on a background
            // thread.
            if (!requestLog.exists()) {
                requestLog.createNewFile();
            }
            // Each call starts its own thread, so lines from calls made close together can be
            // appended in any order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String paramString = "{";
                        if (params != null && !params.isEmpty()) {
                            Iterator entries = params.entrySet().iterator();
                            while (entries.hasNext()) {
                                Map.Entry entry = (Map.Entry) entries.next();
                                // Entries are written as key:value; in the map's iteration order.
                                paramString += entry.getKey() + ":";
                                paramString += entry.getValue() + ";";
                            }
                            paramString += "}";
                        }

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

                        // The FileWriter is opened in append mode, so each call adds one line to
                        // the end of the file.
                        PrintWriter writer = new PrintWriter(new FileWriter(requestLog, true));
                        // Line format: a timestamp with milliseconds, ::, the message, then ,
                        // params:: and the rendered map.
                        String logText = "" + simpleDateFormat.format(System.currentTimeMillis()) + "::" + message + ", params::" + paramString;
                        writer.println(logText);
                        writer.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
