/*
 * Checks the update flow run at launch: StartActivity asks the backend for its latest version, the
 * same version starts nothing, and a higher one starts UpdateService with the APK's URL. The
 * service queues that URL with DownloadManager, and the download-complete broadcast starts the
 * installer. The backend's answer is set through the stub.version and stub.versionCode system
 * properties, cleared in finally so later tests get the default. idleNetwork lets the version
 * request finish before the test asserts that nothing was started.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.service.UpdateService;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J78: the start asks the backend for a newer version and downloads it with UpdateService. */
public class UpdateCheckTest extends AppTest {

    /** Waits until the app's HTTP client has no call left, then runs the callbacks it posted. */
    private static void idleNetwork() throws Exception {
        // Waiting on the dispatcher alone is not enough: the callbacks the client posted run only
        // once the main looper is idled.
        Dispatcher dispatcher = httpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startDownloadsANewerVersionOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The app is 1.0 (1): the same version starts nothing.
            System.setProperty("stub.version", "1.0");
            System.setProperty("stub.versionCode", "1");
            Robolectric.buildActivity(StartActivity.class).setup();
            // Without idleNetwork the null check could pass only because the version request had
            // not yet answered.
            idleNetwork();
            assertNull(shadowOf(app).getNextStartedService());

            System.setProperty("stub.version", "1.1");
            System.setProperty("stub.versionCode", "2");
            Robolectric.buildActivity(StartActivity.class).setup();
            // peek leaves the started service in place so getNextStartedService below can take it.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent update = shadowOf(app).getNextStartedService();
            assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
            String url = update.getStringExtra("url");
            assertEquals(server.baseUrl() + "/files/apk/lslx-release.apk", url);

            // The service hands the URL to DownloadManager.
            Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor queued = downloads.query(new DownloadManager.Query());
            // moveToFirst positions the cursor on that single row before its columns are read.
            assertEquals(1, queued.getCount());
            queued.moveToFirst();
            assertEquals(url, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));

            // Once downloaded, the installer is started with read permission on the APK.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
            // The broadcast names the queued download's id; idling the looper lets the receiver
            // run and start the installer.
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Read permission is checked by masking, so other flags on the Intent do not matter.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } finally {
            System.clearProperty("stub.version");
            System.clearProperty("stub.versionCode");
        }
    }
}
