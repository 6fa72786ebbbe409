/*
 * Downloads a file from a URL passed in the start intent through the system DownloadManager, then
 * opens the downloaded file with the package installer when a download-complete broadcast arrives,
 * and stops the service. onStartCommand stores the url and calls startDownload, which queues the
 * request and registers the inner receiver. The receiver reads the shared downloadManager field,
 * so it works only after startDownload has run, and onDestroy unregisters it.
 */
package com.calvevan.lslx.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

public class UpdateService extends Service {

    DownloadManager downloadManager;
    DownloadCompleteReceiver receiver;
    /**
     * Set from the "url" extra in onStartCommand before startDownload parses it.
     */
    String url;

    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        receiver = new DownloadCompleteReceiver();
        Uri uri = Uri.parse(this.url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.setVisibleInDownloadsUi(true);

        // The last path segment becomes the saved file name, e.g. a URL ending in /files/app.apk
        // is saved as app.apk in the app's external Downloads directory.
        String fileName = uri.getLastPathSegment();
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);

        downloadManager.enqueue(request);
        // The receiver is registered only after the request is queued; onDestroy uses a non-null
        // receiver to know it must unregister.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = intent.getStringExtra("url");
        startDownload();
        // Asks the system to restart the service with the same intent if it is killed, so the url
        // extra is read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // -1 is the fallback id when the broadcast carries no download id.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                installApk(uri);
                // Stopping the service leads to onDestroy, which unregisters this receiver.
                stopSelf();
            }
        }

        protected void installApk(Uri uri) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            try {
                // Exceptions from starting the installer are only printed, so the service still
                // stops afterwards.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
