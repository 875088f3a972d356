// Stand-in for the Android device and the host app, which are not rebuilt here: under Robolectric it
// sets the host app's context and app id meta-data, the apps that open links, and installed packages.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.talnero.common.lang.ObjectStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class Device {
    public static Application host(String appId) {
        Application app = RuntimeEnvironment.getApplication();
        ObjectStore.setContext(app);
        Bundle metaData = new Bundle();
        metaData.putString("com.talnero.ads.KEY_APP_ID", appId);
        packageManager().getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return app;
    }

    /** An app whose activity views links of these schemes. */
    public static void addViewer(String packageName, String... schemes) throws Exception {
        ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
        packageManager().addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        packageManager().addIntentFilterForActivity(viewer, filter);
    }

    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager().installPackage(info);
    }

    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }
}
