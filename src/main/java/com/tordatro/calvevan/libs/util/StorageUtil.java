/*
 * Reports external storage state, path and free bytes, and gives free bytes for any path by
 * measuring either the external storage root or the data directory with StatFs.
 */
package com.tordatro.calvevan.libs.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 磁盘存储的相关信息工具类
 */
public class StorageUtil {

    private StorageUtil(){
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 判断外部存储设备是否挂载
     */
    public static boolean isExternalStorageMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回外部存储设备路径
     */
    public static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 得到外部存储设备的可用空间
     */
    public static long getExternalAvailableSpace() {

        long available = 0;
        if (isExternalStorageMounted()) {
            StatFs statFs = new StatFs(getExternalStoragePath());
            // Four blocks are taken off the available count before scaling by block size: 1000
            // free blocks of 4096 bytes give 996 × 4096 = 4,079,616. An unmounted card yields 0.
            available = ((long) statFs.getAvailableBlocks() - 4) * statFs.getBlockSize();
        }
        return available;
    }

    /**
     * 得到指定路径可用空间
     */
    public static long getAvailableSpace(String path) {
        // Paths under the external root, which ends with a separator, are measured there; every
        // other path is measured on the data directory.
        String storageRoot = path.startsWith(getExternalStoragePath()) ? getExternalStoragePath() : Environment.getDataDirectory().getAbsolutePath();
        StatFs statFs = new StatFs(storageRoot);
        return ((long) statFs.getAvailableBlocks() - 4) * statFs.getBlockSize();
    }

    /**
     * 返回根目录路径
     */
    public static String getRootDirectoryPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }


}
