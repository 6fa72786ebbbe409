/*
 * File-system helpers that find and create the public Downloads folder, add up the size of a file
 * or directory tree, and empty a directory.
 */
package com.tordatro.calvevan.libs.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * 获得系统的下载目录
     */
    public static File getDownloadDirectory() {
        File downloadDirectory;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            downloadDirectory = Environment.getDownloadCacheDirectory();
        }

        // mkdirs also creates any missing parent folders.
        if (downloadDirectory != null && !downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }

        return downloadDirectory;
    }

    public static long getFileSize(File f) {
        long size = 0;
        // A path that does not exist is neither a file nor listable, so it adds 0, and so does a
        // directory that cannot be read.
        if (f.isFile()) {
            size = f.length();
        } else {
            File[] flist = f.listFiles();
            if (flist != null) {
                for (File file : flist) {
                    size  = size + getFileSize(file);
                }
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the directory depth-first, emptying each subdirectory before
     * deleting it, but keeps the directory itself; a plain file passed in is left alone.
     */
    public static void deleteDirectoryContents(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteDirectoryContents(child);
                    child.delete();
                }
            }
        }
    }
}
