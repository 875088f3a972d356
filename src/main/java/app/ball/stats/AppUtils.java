/*
 * Static helpers shared by the stats and request code: reading the app id from manifest meta-data,
 * screen and system-bar metrics, dp conversion, comma-separated integer settings, package version
 * lookup, launching an APK install, and forwarding events to a listener. Event reporting goes
 * through the static statsListener, which must be assigned before sendStatsEvent has any effect;
 * until then events are dropped. The system-bar helpers read resources from ObjectStore's context
 * rather than a passed one, so that context must be available when they run.
 */
package app.ball.stats;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.sunit.assistanttouch.openapi.IStats;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import java.lang.reflect.Method;
import java.util.HashMap;

public class AppUtils {
  /**
   * Sink for every event sent through sendStatsEvent; while null, events are silently discarded.
   */
  public static IStats statsListener;
  /**
   * Shared dialog reference; dismissProgressDialog clears it only when the dialog is currently
   * showing, so a dialog that is not showing stays referenced.
   */
  public static ProgressDialog progressDialog = null;

  public static String getAppId(Context context) {
    String packageName = context.getPackageName();
    String appId = "";
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
          PackageManager.GET_META_DATA);
      Bundle data = info.metaData;
      // If the application has no meta-data bundle, data is null, and the resulting exception
      // makes the method return null.
      appId += data.getString("com.talnero.ads.KEY_APP_ID");
    } catch (Exception e) {
      appId = null;
    }
    return appId;
  }

  public static void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  public static int getNavigationBarHeight() {
    Resources resources = ObjectStore.getContext().getResources();
    // getIdentifier returns 0 when the platform has no such dimen, and getDimensionPixelSize(0)
    // then throws Resources.NotFoundException, which is not caught here.
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    return resources.getDimensionPixelSize(resourceId);
  }

  public static int getStatusBarHeight() {
    Resources resources = ObjectStore.getContext().getResources();
    // Same lookup as the navigation bar height, with the same uncaught exception when the dimen is
    // missing.
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    return resources.getDimensionPixelSize(resourceId);
  }

  /**
   * 获取屏幕高度
   *
   * @param context
   * @return
   */
  public static int getScreenHeight(Context context) {
    // A null context yields 0 instead of an exception.
    if (context == null) {
      return 0;
    }
    return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * 获取屏幕宽度
   *
   * @param context
   * @return
   */
  public static int getScreenWidth(Context context) {
    if (context == null) {
      return 0;
    }
    return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * convert dp to px
   *
   * @param dp
   * @return
   */
  public static int dpToPx(int dp) {
    // Uses the system display density rather than an app context, and adds 0.5 so the truncating
    // cast rounds to nearest for non-negative input: 10 dp at density 2.75 gives 27.5 + 0.5 =
    // 28.0, so 28.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
  }

  /**
   * report by stats sdk
   * @param context
   * @param event
   * @param map
   */
  public static void sendStatsEvent(Context context, String event, HashMap<String, String> map) {
    if (statsListener != null) {
      statsListener.onEvent(context, event, map);
    }
  }

  public static int getSettingSecondInt(Context context, String settingKey,
                                        String defaultValue) {
    Settings settings = new Settings(context);
    // The value is expected as two integers separated by a comma; this method returns the part
    // after the first comma.
    String value = settings.get(settingKey, defaultValue);
    if (value == null) {
      value = defaultValue;
    }
    // For "3,15" indexOf gives 1, so the substring from 2 is "15". With no comma indexOf is -1 and
    // the whole string is parsed; a non-numeric part throws NumberFormatException to the caller.
    String subValue = value.substring(value.indexOf(",") + 1);
    return Integer.parseInt(subValue);
  }

  /**
   * Check If the device has a navigation bar.
   *
   * @return true if it has.
   */
  public static boolean hasNavigationBar() {
    Resources resources = ObjectStore.getContext().getResources();

    boolean hasNavigationBar = false;
    // Get resource Id of config_showNavigationBar
    int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
    if (id > 0) {
      // Check if the device has navigation bar.
      hasNavigationBar = resources.getBoolean(id);
    }
    // SystemProperties is reached by reflection; if the lookup or the call fails, the exception is
    // swallowed and the resource-based answer stands. The property, when 1 or 0, overrides that
    // answer; any other value leaves it alone.
    try {
      Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
      Method m = systemPropertiesClass.getMethod("get", String.class);
      String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

      // Check property hw.mainkeys first.
      if ("1".equals(navBarOverride)) {
        // 1 means no navigation bar.
        hasNavigationBar = false;
      } else if ("0".equals(navBarOverride)) {
        // 0 means has navigation bar.
        hasNavigationBar = true;
      }
    } catch (Exception e) {
    }
    return hasNavigationBar;
  }

  public static int getVersionCode(Context context, String packageName) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      // Returns -1 when the package is not installed or the lookup fails, so a positive result can
      // be read as installed.
      return packageInfo.versionCode;
    } catch (Exception e) {
      return -1;
    }
  }

  public static void installApk(Context context, Uri fileUri) {
    try {
      Intent intent = new Intent();
      // NEW_TASK lets this start an activity from a context that is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(Intent.ACTION_VIEW);
      if (android.os.Build.VERSION.SDK_INT >= 24) {
        // Grant read and write access to the content URI
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
            |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
      intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
      context.startActivity(intent);
    } catch (Exception e) {
      // Any failure, such as no activity able to handle the package archive type, is only logged.
      Logger.d("InstallUtil", "#install apk failed :" + e.getMessage());
    }
  }

  public static int getSettingFirstInt(Context context, String settingKey,
                                        String defaultValue) {
    Settings settings = new Settings(context);
    String value = settings.get(settingKey, defaultValue);
    if (value == null) {
      value = defaultValue;
    }
    // Takes the part before the first comma: "3,15" gives "3". With no comma indexOf is -1 and
    // substring(0, -1) throws StringIndexOutOfBoundsException, so the stored or default value must
    // contain a comma.
    String subValue = value.substring(0, value.indexOf(","));
    return Integer.parseInt(subValue);
  }
}
