/*
 * Measures and clears the app's cache directories. getTotalCacheSize walks the internal cache, and
 * the external cache when storage is mounted, with getFileSize, then labels the total through
 * formatSize. clearCache removes the same two trees with deleteRecursively.
 */
package com.calvevan.lslx.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;

public class CacheSizeUtil {
    public static String getTotalCacheSize(Context context) throws Exception {
        // A null or unlistable directory adds 0, because getFileSize catches the exception that
        // listFiles leads to.
        long cacheSize = getFileSize(context.getCacheDir());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }

        return formatSize(cacheSize);

    }

    public static void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes children depth first and then the directory itself, so the cache root goes too. It
     * returns false for null, and stops with false at the first child that cannot be deleted.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir != null && dir.delete();
    }

    /**
     * Only file lengths are summed; a directory adds what its contents add. Any exception, such as
     * listFiles returning null for a non-directory, is printed, and the sum so far is returned.
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        try {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 per step and uses the first unit below 1024, rounded half up to two places:
     * 500 bytes gives "0K", 1536 gives "1.50K", and 3145728 gives "3.00M".
     */
    public static String formatSize(double size) {
        String text = null;

        double kb = size / 1024d;
        if (kb < 1) {
            text = "0K";
        } else {
            double mb = kb / 1024d;
            if (mb < 1) {
                BigDecimal bd = new BigDecimal(Double.toString(kb));
                text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
            } else {
                double gb = mb / 1024d;
                if (gb < 1) {
                    BigDecimal bd = new BigDecimal(Double.toString(mb));
                    text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                } else {
                    double tb = gb / 1024d;
                    if (tb < 1) {
                        BigDecimal bd = new BigDecimal(Double.toString(gb));
                        text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal bd = new BigDecimal(tb);
                        text = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }

        return text;
    }


    /**
     * Creates the file when it is missing and returns 0. Otherwise it reports the bytes available
     * from a new stream, which for a local file is its length.
     */
    public static long getFileLength(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            size = fis.available();
        } else {
            f.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * Returns 0 below 1 MB. Above that it rounds to two places, then truncates: 1.5 MB gives 1,
     * and 1.996 MB rounds to 2.00 and gives 2.
     */
    public static long formatSizeAsNumber(double size) {
        long megabytes = 0;
        double kb = size / 1024d;
        if (!(kb < 1)) {
            double mb = kb / 1024d;
            if (mb < 1) {
                BigDecimal bd = new BigDecimal(Double.toString(kb));
            } else {
                BigDecimal bd = new BigDecimal(Double.toString(mb));
                megabytes = bd.setScale(2, BigDecimal.ROUND_HALF_UP).longValue();
            }
        }
        return megabytes;
    }
}
