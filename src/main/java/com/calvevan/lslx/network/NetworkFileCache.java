/*
 * Stores downloaded files in one cache directory chosen at first use, naming each file by a hash
 * of its URL. Writes go to a .tmp name. openOutputStream(url, true) creates that file and records
 * its stream in openStreams, and closeOutputStream(url, true) closes it and forgets it.
 * commitTempFile then renames it to the final name that getCachedFile looks up, so readers never
 * see a half-written file. saveStream does the copy and rename in one call. openStreams is shared
 * state, guarded by synchronizing on the instance.
 */
package com.calvevan.lslx.network;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calvevan.lslx.LslxApp;
import com.tordatro.calvevan.libs.util.FileUtils;
import com.tordatro.calvevan.libs.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络缓存器
 */
public class NetworkFileCache {
    private static NetworkFileCache instance;

    private static final Object LOCK = new Object();

    /**
     * 获取实例
     *
     * @return a cache.
     */
    public static NetworkFileCache getInstance() {
        // Locking on a static object makes concurrent first calls build only one instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new NetworkFileCache(findCacheDir());
            }

            return instance;
        }
    }

    /**
     * First tries an image folder in the external, then the internal, app cache. It then tries an
     * LSLX_CACHE folder in public Downloads and the external storage root, both only when storage
     * is mounted, then in the data and root directories. The first folder that exists or can be
     * made wins; otherwise it returns null.
     */
    private static File findCacheDir() {
        Context applicationContext = LslxApp.getInstance().getApplicationContext();

        File[] dirs = new File[]{
                applicationContext.getExternalCacheDir(),
                applicationContext.getCacheDir()};

        for (File dir : dirs) {
            File cacheDir = new File(dir, "/image/");
            // mkdir creates one level only, so the parent must already exist.
            if ((cacheDir.exists() && cacheDir.isDirectory()) || cacheDir.mkdir()) {
                return cacheDir;
            }
        }

        File[] fileDirs;
        boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!isExternalStorageAvailable) {
            fileDirs = new File[]{Environment.getDataDirectory(), Environment.getRootDirectory()};
        } else {
            // Build list of cache directory on external devices.
            fileDirs = new File[]{
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    Environment.getExternalStorageDirectory(),
                    Environment.getDataDirectory(),
                    Environment.getRootDirectory()};
        }

        for (File dir : fileDirs) {
            File cacheDir = new File(dir, "/LSLX_CACHE/");
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                return cacheDir;
            } else if (cacheDir.mkdir()) {
                return cacheDir;
            }
        }

        return null;
    }

    private File cacheDir;
    /**
     * Maps a file name to its open write stream; an entry lives from openOutputStream until
     * closeOutputStream.
     */
    private HashMap<String, OutputStream> openStreams;

    private NetworkFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (this.cacheDir.exists() && cacheDir.isDirectory()) {
            Log.v("", "NetworkFileCache constructor cache dir = " + cacheDir);
        }

        openStreams = new HashMap<String, OutputStream>();
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * 清除所有缓存数据
     */
    public void clearCache() {
        FileUtils.deleteDirectoryContents(getCacheDir());
    }

    /**
     * 根据URL获取文件
     *
     * @param url 图片的URL
     * @return 缓存文件，不存在时为 null
     */
    public File getCachedFile(URL url) {
        // Looks up only the final, non-temp name, so a file still being written under .tmp reads
        // as absent.
        File file = new File(getCacheDir(), getFileName(url, false));

        if (!file.exists()) {
            file = null;    // File does not exist.
        }

        return file;
    }

    /**
     * 创建一个文件并获取其文件流，该流可对文件进行输出操作
     *
     * @param url     图片的URL
     * @param forTemp 该文件是否只是临时文件，true表示要 close stream 之后进行 commit
     * @return 输出流
     */
    public OutputStream openOutputStream(URL url, boolean forTemp) {
        synchronized (this) {
            String fileName = getFileName(url, forTemp);
            // A stream already open for this name is returned as it is, so two writers of one URL
            // share it instead of truncating each other's file.
            OutputStream out = openStreams.get(fileName);

            if (out == null) {
                File file = new File(getCacheDir(), fileName);
                boolean tempFileDeleted;
                // Any old file is deleted and then recreated empty, so writing starts from zero
                // bytes.
                if (file.exists()) {
                    tempFileDeleted = file.delete();
                    Log.v("deleted temp file " + file.getName() + " = " + tempFileDeleted, "");
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Null signals that the file could not be created; callers must check it
                    // before writing.
                    return null;
                }
                try {
                    out = new FileOutputStream(file);
                    openStreams.put(fileName, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    out = null;
                }
            }

            return out;
        }
    }

    /**
     * 关闭和取消对某个文件的文件流引用
     *
     * @param url     图片的URL
     * @param forTemp 该文件是否只是临时文件
     * @return 是否关闭了已打开的流
     */
    public boolean closeOutputStream(URL url, boolean forTemp) {
        synchronized (this) {
            String fileName = getFileName(url, forTemp);
            OutputStream out = openStreams.get(fileName);

            // Returns true whenever a stream was registered, even if closing it threw; returns
            // false when none was open.
            if (out != null) {
                openStreams.remove(fileName);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 把临时文件改成正式文件，在流关闭后进行
     *
     * @param url 图片的URL
     * @return 是否重命名成功
     */
    public boolean commitTempFile(URL url) {
        File tempFile = new File(getCacheDir(), getFileName(url, true));
        File file = new File(getCacheDir(), getFileName(url, false));
        // Returns false, for example, when no temp file exists for this URL.
        return tempFile.renameTo(file);
    }

    /**
     * 从流中保存文件
     *
     * @return 是否保存成功
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean saveStream(URL url, InputStream in) {
        // Copies in 1 KB chunks. On any exception the partial temp file is deleted and false is
        // returned. The input stream is left to the caller.
        boolean result = false;
        File tempFile = new File(getCacheDir(), getFileName(url, true));
        try {
            OutputStream out = new FileOutputStream(tempFile);
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            out.close();
        } catch (Exception e) {
            tempFile.delete();
            return result;
        }
        File file = new File(getCacheDir(), getFileName(url, false));
        result = tempFile.renameTo(file);
        return result;
    }

    /**
     * 根据图片URL和一些配置建立一个文件名字
     *
     * @param url     图片的URL
     * @param forTemp 改文件是否只是临时文件
     * @param width   图片宽度
     * @param height  图片高度
     * @return 文件名字
     */
    public static String buildFileName(URL url, boolean forTemp, int width, int height) {
        // With width 100 and height 50 the name becomes the hash plus "-10050", and forTemp then
        // appends ".tmp". The sanitized URL is used only when the hash is null.
        String fileName = hashUrl(url.toString());
        if (fileName == null) fileName = sanitizeName(url.toString());
        if ((width > 0) && (height > 0)) fileName = fileName + '-' + width + height;
        if (forTemp) fileName = fileName + ".tmp";
        return fileName;
    }

    public static String getFileName(URL url, boolean forTemp) {
        return buildFileName(url, forTemp, 0, 0);
    }

    /**
     * Make a file name 'safe' by replacing potential problem
     * characters with dashes.
     *
     * @param str a String.
     * @return the given String with problem characters replaced with
     * dashes.
     */
    private static String sanitizeName(String str) {
        // Each listed character, lowercase x included, becomes a dash: "a.b?x=1" gives "a-b---1".
        return str.replace("/", "-").replace(".", "-").replace(":", "-").replace("?", "-").replace("=", "-").replace("!", "-").replace("x", "-");
    }

    /**
     * Hash a URL into a String that represents it.
     *
     * @param url a URL.
     * @return the hashed String, or null.
     */
    private static String hashUrl(String url) {
        return Md5Util.getStringMd5(url);
    }
}
