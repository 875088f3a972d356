/*
 * Describes one app to promote and launches it through the channel chosen by jumpType: store page,
 * partner link, APK download, deep link or web page. parseJson builds it from a JSON string and
 * drops apps that lack an id or package, or whose installed version is already current. Each link
 * getter builds and caches an intent only for its own jumpType, and only when some activity can
 * handle it, so isAvailable and downloadApp share those results. downloadApk coordinates with
 * AppDownloader through its static file name and in-progress path, and openPlayStore is the
 * fallback whenever a launch fails.
 */
package app.assist.promote;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sunit.assistanttouch.R;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.AppStarter;
import com.talnero.common.utils.FileProviderCompat;
import com.talnero.common.widget.SafeToast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.assist.download.AppDownloader;
import app.ball.stats.AppUtils;
import app.ball.stats.StatsReporter;

public class PromoteAppInfo {
    private static final String TAG = "AT.Promote.AppInfo";

    public String gameId;
    /**
     * Selects the channel used by every getter and by downloadApp.
     */
    public int jumpType;
    public String apkSign;
    public String downloadUrl;
    public String gpUrl;
    public String friendLinkUrl;
    public String iconUrl;
    public int versionCode;
    public String packageName;
    public String jumpUrl;

    /**
     * Cached intents. Each stays null until its getter finds a resolvable intent, so a failed
     * lookup is retried on the next call.
     */
    public Intent marketIntent;
    public Intent friendLinkIntent;
    public Intent deepLinkIntent;

    public static PromoteAppInfo parseJson(Context context, String json) {
        PromoteAppInfo appInfo = new PromoteAppInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            appInfo.gameId = jsonObject.optString("gameId");
            // Read before fillFallbackUrls, which picks the field to fill by it; a missing value
            // means 3.
            appInfo.jumpType = jsonObject.optInt("jumpType", 3);
            appInfo.apkSign = jsonObject.optString("apkSign");
            appInfo.downloadUrl = jsonObject.optString("downloadUrl");
            appInfo.gpUrl = jsonObject.optString("gpUrl");
            appInfo.friendLinkUrl = jsonObject.optString("friendLinkUrl");
            appInfo.jumpUrl = jsonObject.optString("jumpUrl");
            appInfo.iconUrl = jsonObject.optString("iconUrl");
            // 用 jumpUrl 补充空字段
            fillFallbackUrls(appInfo);
            appInfo.versionCode = jsonObject.optInt("versionCode", -1);
            appInfo.packageName = jsonObject.optString("packageName");
        } catch (JSONException e) {
        }

        // A malformed string leaves the fields null and is rejected here, along with any entry
        // lacking gameId or packageName.
        if (TextUtils.isEmpty(appInfo.gameId) || TextUtils.isEmpty(appInfo.packageName)) {
            Logger.i(TAG, "#parseJson : appInfo.gameId = "
                    + appInfo.gameId
                    + ", appInfo.packageName = " + appInfo.packageName);
            return null;
        }

        int appVersionCode = AppUtils.getVersionCode(context, appInfo.packageName);
        // An installed app is skipped unless the promoted versionCode is newer: installed 12 with
        // promoted 12 gives null, while promoted 13 keeps it. A missing versionCode becomes -1 and
        // is skipped whenever the app is installed with a positive version.
        if (appVersionCode > 0 && appInfo.versionCode <= appVersionCode) {
            return null;
        }

        return appInfo;
    }

    public final Intent getMarketIntent(Context context) {
        if (marketIntent != null) {
            return marketIntent;
        }
        // Only jumpType 1 uses this channel, and the intent is pinned to the Play Store package.
        if (jumpType != 1) {
            return null;
        }
        try {
            Uri uri = Uri.parse(gpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                marketIntent = intent;
            }
        } catch (Exception e) {
        }
        return marketIntent;
    }

    public final Intent getDeepLinkIntent(Context context) {
        if (deepLinkIntent != null) {
            return deepLinkIntent;
        }
        if (jumpType != 5) {
            return null;
        }

        // A missing link gets a default game-detail link that carries the gameId.
        if (TextUtils.isEmpty(jumpUrl)) {
            jumpUrl = "partnerapp://gamedetail.example/40?portal=atsdk&game_id=" + gameId;
        }

        // Missing parameters are appended with ? or &, depending on whether a query already
        // exists. For example, a link with no query becomes link?portal=atsdk and then
        // link?portal=atsdk&game_id=<gameId>. The checks are plain substring tests, so the word
        // appearing anywhere counts. jumpUrl itself is rewritten, so later reads see the appended
        // form.
        if (!jumpUrl.contains("portal")) {
            if (!jumpUrl.contains("?")) {
                jumpUrl += "?portal=atsdk";
            } else {
                jumpUrl += "&portal=atsdk";
            }
        }

        if (!jumpUrl.contains("game_id")) {
            if (!jumpUrl.contains("?")) {
                jumpUrl += "?game_id=" + gameId;
            } else {
                jumpUrl += "&game_id=" + gameId;
            }
        }

        try {
            Intent intent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector stops the parsed link from naming its target; the
            // system picks a browsable activity for the view action.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                deepLinkIntent = intent;
            }
        } catch (Exception e) {
        }
        return deepLinkIntent;
    }

    public final Intent getFriendLinkIntent(Context context) {
        if (friendLinkIntent != null) {
            return friendLinkIntent;
        }
        if (jumpType != 2) {
            return null;
        }
        // The same building steps as getDeepLinkIntent, applied to friendLinkUrl for jumpType 2.
        if (TextUtils.isEmpty(friendLinkUrl)) {
            friendLinkUrl = "hostapp://gamedetail.example/40?portal=atsdk&game_id=" + gameId;
        }

        if (!friendLinkUrl.contains("portal")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl += "?portal=atsdk";
            } else {
                friendLinkUrl += "&portal=atsdk";
            }
        }

        if (!friendLinkUrl.contains("game_id")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl += "?game_id=" + gameId;
            } else {
                friendLinkUrl += "&game_id=" + gameId;
            }
        }

        try {
            Intent intent = Intent.parseUri(friendLinkUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                friendLinkIntent = intent;
            }
        } catch (Exception e) {
        }
        return friendLinkIntent;
    }

    public boolean isAvailable(Context context) {
        // Each getter returns null for other jumpTypes, so only the branch matching jumpType can
        // succeed. Types 3 and 4 need only a download URL, and type 6 only a jumpUrl.
        boolean result = getMarketIntent(context) != null
                || getFriendLinkIntent(context) != null
                || (jumpType == 3 && !TextUtils.isEmpty(downloadUrl))
                || (jumpType == 4 && !TextUtils.isEmpty(downloadUrl))
                || getDeepLinkIntent(context) != null
                || (jumpType == 6 && !TextUtils.isEmpty(jumpUrl));

        if (!result) {
            return false;
        }
        // 已安装且版本不低于推广版本时不可用
        int appVersionCode = AppUtils.getVersionCode(context, packageName);
        // Checked on each call because the app may be installed or updated after parsing; an
        // installed version at or above versionCode means there is nothing to promote.
        if (appVersionCode >= 0 && appVersionCode >= versionCode) {
            return false;
        }
        return true;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("[gameId = %s, jumpType = %s, pkgName = %s, versionCode = %s]",
                gameId, jumpType, packageName, versionCode);
    }

    public static void fillFallbackUrls(PromoteAppInfo appInfo) {
        // A field is filled only for the jumpType in use and only when it is empty; jumpTypes 5
        // and 6 read jumpUrl directly.
        if (appInfo.jumpUrl == null) {
            return;
        }

        if (appInfo.jumpType == 1 && TextUtils.isEmpty(appInfo.gpUrl)) {
            appInfo.gpUrl = appInfo.jumpUrl;
        }
        if (appInfo.jumpType == 2 && TextUtils.isEmpty(appInfo.friendLinkUrl)) {
            appInfo.friendLinkUrl = appInfo.jumpUrl;
        }
        if ((appInfo.jumpType == 3 || appInfo.jumpType == 4) && TextUtils.isEmpty(appInfo.downloadUrl)) {
            appInfo.downloadUrl = appInfo.jumpUrl;
        }
    }

    public void downloadApp(Context context, String title, String desc, String from) {
        try {
            // A null intent from a getter makes startActivity throw, which the catch turns into
            // the store fallback.
            switch (jumpType) {
                case 1: {
                    // Google Play
                    context.startActivity(getMarketIntent(context));
                    break;
                }
                case 2: {
                    // 友链
                    context.startActivity(getFriendLinkIntent(context));
                    break;
                }
                case 3:
                case 4: {
                    // 下载 apk
                    downloadApk(context, packageName +"-"+ versionCode, title, desc, from);
                    StatsReporter.reportAppDownloadStart(context, String.valueOf(jumpType), packageName);
                    break;
                }
                case 5: {
                    // deeplink
                    context.startActivity(getDeepLinkIntent(context));
                    break;
                }
                case 6: {
                    // 网页
                    AppStarter.startBrowserNoChoice(context, jumpUrl, true);
                    break;
                }
                default: {
                    openPlayStore(context);
                }
            }
        } catch (Exception e) {
            // Any launch or download failure falls back to opening the store page for the package.
            Logger.e(TAG, toString() + "#downloadApp e = " + e);
            openPlayStore(context);
        }
    }

    public final void downloadApk(Context context, String fileName, String title, String desc, String from) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        AppDownloader downloader = new AppDownloader(context);
        downloader.jumpType = jumpType;
        downloader.apkSign = apkSign;
        downloader.extra = from;
        downloader.packageName = packageName;
        // The name goes into a static field of AppDownloader, so it is shared with every other
        // download started in the process.
        AppDownloader.apkFileName = fileName + ".apk";

        String downloadedPath = "";

        if (TextUtils.isEmpty(downloadUrl)) {
            StatsReporter.reportAppDownloadError(context, String.valueOf(downloader.jumpType), "apkUrl is null");
            return;
        } else {
            Settings settings = new Settings(context);
            // Holds names of completed downloads; the file counts as finished only if it exists
            // and its name appears here.
            downloadedPath = settings.get("download_path_complete", "");
        }
        boolean downloadFinished = false;

        File file = new File(downloader.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), AppDownloader.apkFileName);
        // 已下载完成时直接安装，安装失败也不再重新下载
        if (file.exists() && downloadedPath != null && downloadedPath.contains(AppDownloader.apkFileName)) {
            // Install errors are logged, and the download is still treated as finished, so no new
            // download starts.
            try {
                Uri uri = FileProviderCompat.getUriForFile(context, file);
                downloader.install(downloader.context, uri, file);
            } catch (Exception e) {
                Logger.d("AT.AppDownloadManager", "#install apk failed :" + e.getMessage());
            }
            downloadFinished = true;
        }
        if (!downloadFinished) {
            boolean isDownLoading = false;
            Logger.d("AT.AppDownloadManager", "#isDownloading mStartDownLoadPath = " + AppDownloader.downloadPath);
            // downloadPath accumulates the names of downloads started in this process; a match
            // means one is already running, and nothing is enqueued.
            if (AppDownloader.downloadPath.contains(AppDownloader.apkFileName)) {
                Logger.d("AT.AppDownloadManager", "#downloadApk" + AppDownloader.apkFileName + "is downloading.");
                isDownLoading = true;
            }

            if (!isDownLoading) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                    request.setTitle(title);
                    request.setDescription(desc);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setDestinationInExternalFilesDir(downloader.context, Environment.DIRECTORY_DOWNLOADS, AppDownloader.apkFileName);
                    request.setMimeType("application/vnd.android.package-archive");
                    // Removes whatever request downloader.downloadId refers to before the new id
                    // replaces it.
                    downloader.downloadManager.remove(downloader.downloadId);
                    downloader.downloadId = downloader.downloadManager.enqueue(request);
                    // Registers the downloader's observer for changes to the download table and
                    // its receiver for completion broadcasts.
                    downloader.context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloader.observer);
                    downloader.context.registerReceiver(downloader.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    // Recorded only after a successful enqueue, so a failed request can be retried
                    // on the next call.
                    AppDownloader.downloadPath += AppDownloader.apkFileName;
                    SafeToast.showToast(context.getResources().getString(R.string.at_toast_start_download), 0);
                } catch (Exception e) {
                    StatsReporter.reportAppDownloadError(context, String.valueOf(downloader.jumpType), e.toString());
                }
            }
        }
    }

    public final void openPlayStore(Context context) {
        Intent openPlayIntent = null;
        // Without a package name nothing opens. gpUrl is overwritten with the store details page,
        // and the new intent is cached only if resolvable; otherwise an earlier cached
        // marketIntent is used.
        if (!TextUtils.isEmpty(packageName)) {
            gpUrl = "https://play.google.com/store/apps/details?id=" + packageName;
            try {
                Uri uri = Uri.parse(gpUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    marketIntent = intent;
                }
            } catch (Exception e) {
            }
            openPlayIntent = marketIntent;
        }
        // Nothing happens when no store activity resolves.
        if (openPlayIntent != null && context != null) {
            context.startActivity(openPlayIntent);
        }
    }
}
