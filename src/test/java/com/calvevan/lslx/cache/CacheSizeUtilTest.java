/*
 * Checks a cache helper under Robolectric in two ways. A folder with one file at its top and one a
 * level down must measure as the sum of both, and the formatter must step through K, M and GB.
 * Clearing must still empty the app's internal cache when the external cache dir comes back null.
 */
package com.calvevan.lslx.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheSizeUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizeCountsNestedFilesAndFormatsInSteps() throws Exception {
        File root = folder.newFolder("cache");
        File sub = new File(root, "image");
        sub.mkdirs();
        write(new File(root, "a"), 1000);
        write(new File(sub, "b"), 536);
        // 1000 bytes at the top plus 536 in the subfolder give 1536, so files in nested folders
        // are counted.
        assertEquals(1536, CacheSizeUtil.getFileSize(root));

        assertEquals("0K", CacheSizeUtil.formatSize(1023));
        // 1536 / 1024 = 1.5, written with two decimals; 1023 on the line above is under a whole K
        // and shows as 0K.
        assertEquals("1.50K", CacheSizeUtil.formatSize(1536));
        assertEquals("5.00M", CacheSizeUtil.formatSize(5 * 1024 * 1024));
        assertEquals("1.50GB", CacheSizeUtil.formatSize(1.5 * 1024 * 1024 * 1024));
    }

    @Test
    public void clearCacheWithNoExternalCacheDirClearsTheCache() throws Exception {
        // Storage reads as mounted, so the only thing missing is the external cache dir itself,
        // which the wrapper returns as null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        write(new File(app.getCacheDir(), "a"), 10);
        CacheSizeUtil.clearCache(new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        assertFalse(new File(app.getCacheDir(), "a").exists());
    }

    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
