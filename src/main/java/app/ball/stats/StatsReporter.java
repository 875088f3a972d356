/*
 * Builds event parameter maps and hands them to AppUtils.sendStatsEvent for the floating ball, the
 * app download and install flow, silent installs and the game config pull. Every map starts from
 * buildCommonParams and then adds event-specific keys. Static fields carry state between calls:
 * sessionId and sessionStartTime are only read here by the ball events, while downloadStartTime is
 * written by reportAppDownloadStart and read by reportAppDownloadFinish, so the start call must
 * come first for the finish duration to mean anything. Durations in seconds are bucketed with
 * timeScopeBoundaries through StatsUtils.getTimeScope.
 */
package app.ball.stats;

import app.assist.promote.AssistiveItem;
import app.assist.promote.PromoteAppInfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talnero.ads.cpi.BuildConfig;
import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.net.NetUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class StatsReporter {
  /**
   * Wall-clock start of the current download in ms; stays 0 until reportAppDownloadStart runs.
   */
  public static long downloadStartTime;
  public static String sessionId = "";
  /**
   * Wall-clock origin in ms for the click duration; reportBallClick subtracts it from the current
   * time.
   */
  public static long sessionStartTime;

  /**
   * Bucket boundaries in seconds, ascending: 1 to 15 in steps of one, then 20, 30 and 50.
   */
  public static final float[] timeScopeBoundaries = new float[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 30, 50};

  public static void reportBallClick(Context context, String funcType, PromoteAppInfo info) {
    HashMap<String, String> map = buildCommonParams(context);

    //sid
    map.put("sid", sessionId);

    //FuncType
    map.put("funcType", funcType);

    //Duration
    long duration = System.currentTimeMillis() - sessionStartTime;
    // A negative difference, possible when the wall clock moves back, is normalised to -1 and
    // reported literally as "-1" instead of bucketed.
    duration = duration < 0 ? -1 : duration;
    // Milliseconds become float seconds before bucketing: 4500 ms gives 4.5f.
    String scope = duration == -1 ? "-1" : StatsUtils.getTimeScope((duration * 1.0f / 1000), timeScopeBoundaries);
    map.put("duration", scope);

    //GamePackage
    if (info != null) {
      // Game keys are added only when info is non-null; otherwise the event carries just the
      // common params, sid, funcType and duration.
      map.put("gamePackage", info.packageName);
      map.put("jumpType", String.valueOf(info.jumpType));
    }

    AppUtils.sendStatsEvent(context, "AT_BALL_CLICK", map);
  }

  /**
   * Same keys as reportBallClick except that no duration is sent.
   */
  public static void reportBallShow(Context context, String funcType, PromoteAppInfo info) {

    HashMap<String, String> map = buildCommonParams(context);

    //sid
    map.put("sid", sessionId);

    //FuncType
    map.put("funcType", funcType);

    //GamePackage
    if (info != null) {
      map.put("gamePackage", info.packageName);
      map.put("jumpType", String.valueOf(info.jumpType));
    }

    AppUtils.sendStatsEvent(context, "AT_BALL_SHOW", map);
  }

  public static void reportAppDownloadStart(Context context, String jumpType, String packageName) {
    if (context == null) {
      return;
    }
    try {
      // Recorded before the map is built so reportAppDownloadFinish can measure from here; a
      // second start before the finish moves the origin.
      downloadStartTime = System.currentTimeMillis();
      HashMap<String, String> map = buildCommonParams(context);

      // jumpType
      map.put("jumpType", jumpType);

      //GAME_PACKAGE_NAME
      map.put("gamePackage", packageName);

      Logger.d("SA.Stats", "reportAppDownloadStart: " + map.toString());
      AppUtils.sendStatsEvent(context, "SDK_ATDownloadStart", map);
    } catch (Exception e) {
      Logger.d("SA.Stats", "reportAppDownloadStart error : " + e.getMessage());
    }
  }

  public static void reportAppDownloadFinish(Context context, String jumpType, String packageName) {
    if (context == null) {
      return;
    }
    try {
      // Raw milliseconds, not bucketed; if no start was reported since launch, downloadStartTime
      // is 0 and this equals the current epoch time in ms.
      long duration = System.currentTimeMillis() - downloadStartTime;

      HashMap<String, String> map = buildCommonParams(context);

      // jumpType
      map.put("jumpType", jumpType);
      // duration
      map.put("duration", String.valueOf(duration));

      //GAME_PACKAGE_NAME
      map.put("gamePackage", packageName);

      Logger.d("SA.Stats", "reportAppDownloadFinish: " + map.toString());
      AppUtils.sendStatsEvent(context, "SDK_ATDownloadFinish", map);
    } catch (Exception e) {
      Logger.d("SA.Stats", "reportAppDownloadFinish error : " + e.getMessage());
    }
  }

  public static void reportPullResult(Context context, String code, long duration) {
    try {
      // Durations outside 0..120000 ms (two minutes) are sent as -1; 130000 ms, for example,
      // becomes "-1".
      duration = 0 <= duration && duration <= 120000 ? duration : -1;
      HashMap<String, String> map = buildCommonParams(context);
      map.put("result", code);

      map.put("m", "at");

      //Connection
      String network = StatsUtils.getNetwork((NetUtils.checkConnected(context)));
      map.put("network", network);

      //Duration
      String scope = duration == -1 ? "-1" : StatsUtils.getTimeScope((duration * 1.0f / 1000), timeScopeBoundaries);
      map.put("duration", scope);
      Logger.d("SA.Stats", "#collectPullResult: " + map.toString());
      AppUtils.sendStatsEvent(context, "CFG_PullResult", map);
    } catch (Exception e) {
      Logger.e("SA.Stats", "#collectPullResult: e" + e);
    }
  }

  /**
   * report silent install
   * @param context
   * @param status
   * @param code
   * @param stage
   * @param jumpType
   * @param gamePackage
   */
  public static void reportSilentInstallResult(Context context, String status, String code, String stage, String jumpType, String gamePackage) {
    HashMap<String, String> map = buildCommonParams(context);

    // funcType
    map.put("funcType", jumpType);

    //GAME_PACKAGE_NAME
    map.put("gamePackage", gamePackage);

    // status
    map.put("status", status);
    // code and reason are attached only when status is exactly "fail"; the stage argument goes
    // under the key reason.
    if ("fail".equals(status)) {
      // code
      map.put("code", code);
      // stage
      map.put("reason", stage);
    }

    AppUtils.sendStatsEvent(context, "AT_SILENCE_INSTALL_RESULT", map);
  }

  public static void reportAppDownloadError(Context context, String jumpType, String exception) {
    if (context == null) {
      return;
    }
    try {
      HashMap<String, String> map = buildCommonParams(context);

      // jumpType
      map.put("jumpType", jumpType);
      // exception
      map.put("exception", exception);
      // os_ver
      map.put("os_ver", String.valueOf(android.os.Build.VERSION.SDK_INT));
      // manufacture
      map.put("manufacture", android.os.Build.MANUFACTURER);
      // device_model
      map.put("device_model", android.os.Build.MODEL);

      Logger.d("SA.Stats", "reportAppDownloadError: " + map.toString());
      AppUtils.sendStatsEvent(context, "SDK_ATDownloadError", map);
    } catch (Exception e) {
      Logger.d("SA.Stats", "reportAppDownloadError error : " + e.getMessage());
    }
  }

  /**
   * jumpType arrives as an int here and is stringified, while the download events take it as a
   * String.
   */
  public static void reportAppInstallStart(Context context, int jumpType, String packageName) {
    if (context == null) {
      return;
    }
    try {
      HashMap<String, String> map = buildCommonParams(context);

      // jumpType
      map.put("jumpType", String.valueOf(jumpType));

      //GAME_PACKAGE_NAME
      map.put("gamePackage", packageName);

      Logger.d("SA.Stats", "reportAppInstallStart: " + map.toString());
      AppUtils.sendStatsEvent(context, "SDK_ATInstallStart", map);
    } catch (Exception e) {
      Logger.d("SA.Stats", "reportAppInstallStart error : " + e.getMessage());
    }
  }

  public static HashMap<String, String> buildCommonParams(Context context) {
    // LinkedHashMap keeps insertion order, so logged maps list appId, pkgName, versionName and
    // sdkVersionName first, then the event keys.
    HashMap<String, String> map = new LinkedHashMap<>();
    // May be null when the manifest has no meta-data bundle.
    String appId = AppUtils.getAppId(context);
    map.put("appId", appId);

    //Package
    map.put("pkgName", context.getPackageName());

    //VersionName
    String versionName = "unknown";
    // If the lookup of this app's own package fails, the name stays "unknown".
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    map.put("versionName", versionName);

    //SdkVersionName
    map.put("sdkVersionName", BuildConfig.VERSION_NAME);
    return map;
  }

  /**
   * convert list to json
   *
   * @param list
   * @return
   */
  public static String toJsonArray(List<AssistiveItem> list) {
    JSONArray result = new JSONArray();

    // Null or empty lists produce "[]"; otherwise only each item's typeCode is written, in list
    // order.
    if (list != null && list.size() > 0) {
      Iterator<AssistiveItem> iterator = list.iterator();
      while (iterator.hasNext()) {
        AssistiveItem it = iterator.next();
        result.put(it.typeCode);
      }
    }
    return result.toString();
  }
}
