/*
 * Fetches the game function-ball configuration from a remote endpoint with a JSON POST and returns
 * the parsed response, or null on any failure. requestGameInfo builds the request body from app,
 * SDK, locale, device and user identifiers, posts it with up to three attempts, then checks
 * transport status, emptiness and the response's own code field. Each outcome except a non-200
 * code inside a valid response is reported once through StatsReporter.reportPullResult with a
 * result code and the elapsed time. The calling thread is blocked through the HTTP calls and any
 * retry sleeps.
 */
package app.game.request;

import app.ball.stats.AppUtils;
import app.ball.stats.StatsReporter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.talnero.ads.cpi.BuildConfig;
import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.data.GameSettings;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoRequester {

  /**
   * Expected value of the response's code field on success, also reported as the success result.
   */
  private static final int GANS_STATUS_CODE_SUC = 200;
  /**
   * Result codes sent to reportPullResult: 1000 body build failed, 1001 no response after retries,
   * 1003 blank content, 1004 unparseable content; HTTP errors are sent as "1002_" plus the status.
   */
  private static final int GANS_STATUS_CODE_ERROR_000 = 1000;
  private static final int GANS_STATUS_CODE_ERROR_001 = 1001;
  private static final int GANS_STATUS_CODE_ERROR_003 = 1003;
  private static final int GANS_STATUS_CODE_ERROR_004 = 1004;

  /**
   * Static and mutable: once a dev environment switches it, it stays switched for the rest of the
   * process, including for later calls whose setting says release.
   */
  public static String requestUrl = "https://api.game-portal.example/game/sdkGameFuncBall";
  private static final String TAG = "AT.Request";

  /**
   * Request game info
   *
   * @param context
   * @return
   */
  public JSONObject requestGameInfo(Context context) {
    // elapsedRealtime is monotonic, so reported durations are unaffected by wall-clock changes.
    long start = SystemClock.elapsedRealtime();
    // Environment flag read from a dedicated settings store, defaulting to release; only a
    // case-insensitive "dev" changes the endpoint.
    String env = new Settings(context, "3b4659df5e461c5e625a2c19a9797afc").get("h", "release");
    if ("dev".equalsIgnoreCase(env)) {
      requestUrl = "https://api-dev.game-portal.example/game/sdkGameFuncBall";
    }

    final String url = requestUrl;
    final String pkgName = context.getPackageName();

    JSONObject reqJson = null;

    try {
      JSONObject body = new JSONObject();
      body.put("appId", AppUtils.getAppId(context));

      //Package
      body.put("pkgName", context.getPackageName());

      //VersionCode
      int versionCode = 0;
      // A failed lookup leaves 0, which is still sent.
      try {
        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
      }
      body.put("versionCode", String.valueOf(versionCode));

      //SdkVersionCode
      body.put("sdkVersionCode", String.valueOf(BuildConfig.VERSION_CODE));
      body.put("lang", context.getResources().getConfiguration().locale.getLanguage());
      body.put("country", context.getResources().getConfiguration().locale.getCountry());
      body.put("beylaId", BeylaIdHelper.getBeylaId());
      body.put("deviceId", DeviceHelper.getOrCreateDeviceId(context));
      body.put("userId", GameSettings.getUserId());
      // -1 when that package is absent, making the boolean flag false; any positive version code
      // makes it true.
      int shareitVersionCode = AppUtils.getVersionCode(context, "com.lenovo.anyshare.gps");
      body.put("hasShareit", shareitVersionCode > 0);
      body.put("shareit_vc", shareitVersionCode);
      // Assigned only after every put succeeds, so a JSONException leaves reqJson null and
      // triggers the 1000 report below.
      reqJson = body;
    } catch (JSONException e) {
    }

    Logger.i(TAG, "host: " + url + "\nRequestBody : " + (reqJson == null ? "" : reqJson.toString()));

    if (reqJson == null) {
      Logger.d(TAG, pkgName + "#request createCloudReqBody failed");
      StatsReporter.reportPullResult(context, String.valueOf(GANS_STATUS_CODE_ERROR_000), SystemClock.elapsedRealtime() - start);
      return null;
    }

    final String body = reqJson.toString();
    final int RETRY_COUNT = 3;

    UrlResponse urlResp = null;

    // Up to three attempts; only IOException causes a retry, and a success breaks out at once.
    for (int i = 0; i < RETRY_COUNT; i++) {
      try {
        urlResp = HttpUtils.postJSON(url, body.getBytes("utf-8"), 30000, 30000);
        break;
      } catch (IOException e) {
        Logger.e(TAG, "doRetryPost(): URL: " + url + ", Retry count:" + (i + 1) + " and exception:" + e.toString());
        try {
          // Waits a random 0 to 9999 ms before the next attempt, also after the third failure, so
          // the total time can exceed the timeouts alone.
          Thread.sleep(new Random(System.currentTimeMillis()).nextInt(10000));
        } catch (Exception ext) {
          // Do nothing
        }
      }
    }

    if (urlResp == null) {
      Logger.d(TAG, "#request getUrlResponse failed");
      StatsReporter.reportPullResult(context, String.valueOf(GANS_STATUS_CODE_ERROR_001), SystemClock.elapsedRealtime() - start);
      return null;
    }

    // Measured after the POST and retries, so it includes backoff sleeps; above 120000 ms
    // reportPullResult sends it as -1.
    long duration = SystemClock.elapsedRealtime() - start;
    // Transport status first; the body's own code is checked only after this passes.
    if (urlResp.getStatusCode() != 200) {
      Logger.d(TAG, "#getGameInfo failed and status code = " + urlResp.getStatusCode());
      StatsReporter.reportPullResult(context, "1002_" + urlResp.getStatusCode(), duration);
      return null;
    }

    String result = urlResp.getContent();

    if (NetUtils.isBlank(result)) {
      Logger.d(TAG, "#getGameInfo The json is empty.");
      StatsReporter.reportPullResult(context, String.valueOf(GANS_STATUS_CODE_ERROR_003), duration);
      return null;
    }

    try {
      JSONObject jsonObject = new JSONObject(result);
      // optInt returns 0 when code is missing or not numeric, which counts as not successful.
      int statusCode = jsonObject.optInt("code");
      Logger.d(TAG, "#getGameInfo Get success and result = " + statusCode);
      if (statusCode == GANS_STATUS_CODE_SUC) {
        Logger.i(TAG, "jsonObject = " + jsonObject);
        StatsReporter.reportPullResult(context, String.valueOf(GANS_STATUS_CODE_SUC), duration);
        return jsonObject;
      }
    } catch (Exception e) {
      Logger.d(TAG, "Exception = " + e);
      StatsReporter.reportPullResult(context, String.valueOf(GANS_STATUS_CODE_ERROR_004), duration);
      return null;
    }
    // A parsed response whose code is not 200 ends here with null and no pull-result report.
    return null;
  }
}
