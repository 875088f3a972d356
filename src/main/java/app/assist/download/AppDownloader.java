/*
 * Watches one DownloadManager download and, once it ends, reports the outcome and hands a finished
 * apk to the installer. The observer and the receiver, which checkStatus unregisters when done,
 * both route into checkStatus. checkStatus reads the row for downloadId, ignores states that are
 * not final and acts once on success or failure. The static apkFileName and downloadPath are
 * shared by every instance.
 */
package app.assist.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.FileProviderCompat;

import java.io.File;

import app.ball.stats.AppUtils;
import app.ball.stats.StatsReporter;

/**
 * 通过系统 DownloadManager 下载推广的 apk，完成后安装
 */
public class AppDownloader {
    private static final String TAG = "AT.AppDownloadManager";

    // 正在下载的文件名
    public static String apkFileName;
    public static String downloadPath = "";

    public Context context;
    public DownloadManager downloadManager;
    public long downloadId;
    public int jumpType;
    public String apkSign;
    public String extra;
    public String packageName;

    /**
     * Set on the first successful or failed status, so later callbacks from either listener return
     * at once.
     */
    private boolean finished;

    /**
     * Change notifications arrive through a main-looper Handler and only re-query the status.
     */
    public ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            checkStatus();
        }
    };

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    public AppDownloader(Context context) {
        // The application context is kept, and this same context is later used to unregister both
        // listeners.
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void checkStatus() {
        if (finished) {
            return;
        }
        // Try-with-resources closes the cursor on every return path. A missing or empty row
        // changes nothing, so a later callback can try again.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Pending, running and paused states return here without setting finished, so each
            // progress callback queries again.
            if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                return;
            }
            finished = true;
            // Both listeners are removed before any file work. An exception from here on is only
            // logged while finished stays true, so the download is not examined again.
            context.getContentResolver().unregisterContentObserver(observer);
            context.unregisterReceiver(receiver);
            File file = new File(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
            // Removes this file's name from the shared downloadPath string; for example
            // "a.apkb.apk" becomes "b.apk" once a.apk ends.
            downloadPath = downloadPath.replace(file.getName(), "");
            if (status == DownloadManager.STATUS_FAILED) {
                // A failed download reports the DownloadManager reason code and returns without
                // recording the file or installing it.
                StatsReporter.reportAppDownloadError(context, String.valueOf(jumpType),
                        "reason = " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                return;
            }
            Settings settings = new Settings(context);
            // Appends the file name to the stored string with no separator, so after x.apk and
            // y.apk it reads "x.apky.apk".
            settings.set("download_path_complete", settings.get("download_path_complete", "") + file.getName());
            StatsReporter.reportAppDownloadFinish(context, String.valueOf(jumpType), packageName);
            // The finish stat is sent before the install starts, and the apk is passed as a
            // FileProvider content URI rather than a file path.
            install(context, FileProviderCompat.getUriForFile(context, file), file);
        } catch (Exception e) {
            Logger.e(TAG, "#checkStatus e = " + e);
        }
    }

    public void install(Context context, Uri uri, File file) {
        StatsReporter.reportAppInstallStart(context, jumpType, packageName);
        AppUtils.installApk(context, uri);
    }
}
