/*
 * Downloads an APK with the system DownloadManager and opens it for install when it finishes. The
 * constructor stores the request details and gets the manager. startDown enqueues the download and
 * keeps its id. registerReceiver listens for completion broadcasts. Both must be called before the
 * download completes, or the broadcast is missed. The receiver reacts only to this helper's id: it
 * unregisters itself and, if the file's URI is available, starts the installer.
 */
package com.gallador.mobile.topnews.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * @desc 通过系统下载管理器下载安装包，下载完成后打开安装
 */
public class DownloadManagerHelper {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Context context;
    private String url;
    private String fileName;
    private String title;
    private String description;
    private DownloadManager downloadManager;
    /**
     * Set to -1 until startDown records the id returned by enqueue.
     */
    private long downloadId = -1;

    public DownloadManagerHelper(Context context, String url, String fileName, String title,
            String description) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * 开始下载到SD卡的Download目录
     */
    public void startDown() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved under the public Downloads folder with the given file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * 注册下载完成的广播，完成后打开安装包
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The broadcast comes from the download manager's own process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Broadcasts for other downloads are ignored, and the receiver stays registered for
            // this one.
            if (id != downloadId) {
                return;
            }
            // Unregistered on the first match, so the install opens once; a later download needs
            // registerReceiver again.
            context.unregisterReceiver(this);
            // DownloadManager returns null when the download didn't succeed, and then nothing is
            // opened.
            Uri uri = downloadManager.getUriForDownloadedFile(id);
            if (uri != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, APK_MIME_TYPE);
                // NEW_TASK lets a non-Activity context start the installer, and the read grant
                // lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        }
    };
}
