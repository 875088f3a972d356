/*
 * Checks that events reach AppUtils.statsListener with common params (appId, pkgName and versions)
 * plus event-specific ones. It also checks that durations are bucketed from sessionStartTime and
 * that a null listener drops events. A second test covers the app id from metadata, screen and dp
 * helpers, version codes, the installer intent, comma-separated setting values and progress-dialog
 * dismissal.
 */
package app.ball.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import com.talnero.common.appertizers.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.assist.promote.ActionItem;
import app.assist.promote.MoreItem;
import app.assist.promote.PromoteAppInfo;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Replaced on each event, so it always holds the latest event's params.
     */
    private HashMap<String, String> last;
    private Application app;

    @Before
    public void setUp() {
        app = Device.host("app-7");
        AppUtils.statsListener = (context, event, params) -> {
            events.add(event);
            last = params;
        };
    }

    @After
    public void tearDown() {
        AppUtils.statsListener = null;
    }

    @Test
    public void eventsReachTheListenerWithCommonParams() {
        PromoteAppInfo info = new PromoteAppInfo();
        info.packageName = "com.example.g";
        info.jumpType = 2;
        // A session started 2.5 s ago is reported in the "2-3" duration bucket.
        StatsReporter.sessionStartTime = System.currentTimeMillis() - 2500;
        StatsReporter.reportBallClick(app, "100", info);
        assertEquals("AT_BALL_CLICK", events.get(0));
        assertEquals("app-7", last.get("appId"));
        assertEquals(app.getPackageName(), last.get("pkgName"));
        assertTrue(last.containsKey("versionName"));
        assertEquals("1.8.0.1", last.get("sdkVersionName"));
        assertEquals("com.example.g", last.get("gamePackage"));
        assertEquals("2", last.get("jumpType"));
        assertEquals("2-3", last.get("duration"));

        // A start time in the future gives a duration of "-1".
        StatsReporter.sessionStartTime = System.currentTimeMillis() + 60_000;
        StatsReporter.reportBallClick(app, "4", null);
        assertEquals("-1", last.get("duration"));
        // A null PromoteAppInfo leaves gamePackage out.
        assertFalse(last.containsKey("gamePackage"));
        StatsReporter.reportPullResult(app, "200", 150_000);
        // With the future start time still set, the pull result also reports "-1".
        assertEquals("-1", last.get("duration"));

        // code and reason are sent for "fail"; a "success" result leaves both out.
        StatsReporter.reportSilentInstallResult(app, "fail", "7", "copy", "3", "com.example.g");
        assertEquals("7", last.get("code"));
        assertEquals("copy", last.get("reason"));
        StatsReporter.reportSilentInstallResult(app, "success", "7", "copy", "3", "com.example.g");
        assertFalse(last.containsKey("code") || last.containsKey("reason"));
        // Items become a JSON array of their funcType codes, and null gives an empty array.
        assertEquals("[\"2\",\"4\"]", StatsReporter.toJsonArray(List.of(new MoreItem(), new ActionItem())));
        assertEquals("[]", StatsReporter.toJsonArray(null));

        AppUtils.statsListener = null;
        StatsReporter.reportBallShow(app, "4", null);
        // Five events were recorded (two clicks, a pull and two silent installs), and the show
        // without a listener adds none.
        assertEquals(5, events.size());
    }

    @Test
    public void deviceAndAppHelpers() {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        // An empty Bundle gives the string "null", while no metaData at all gives null.
        assertEquals("null", AppUtils.getAppId(app));
        info.metaData = null;
        assertNull(AppUtils.getAppId(app));

        assertEquals(app.getResources().getDisplayMetrics().widthPixels, AppUtils.getScreenWidth(app));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, AppUtils.getScreenHeight(app));
        // A null context gives 0.
        assertEquals(0, AppUtils.getScreenWidth(null));
        // dp are scaled by density and rounded half up; for example 3 dp at density 2 gives (int)
        // 6.5, which is 6.
        assertEquals((int) (3 * app.getResources().getDisplayMetrics().density + 0.5f), AppUtils.dpToPx(3));
        assertTrue(AppUtils.getStatusBarHeight() > 0 && AppUtils.getNavigationBarHeight() > 0);

        Device.install("com.example.g", 9);
        assertEquals(9, AppUtils.getVersionCode(app, "com.example.g"));
        // A package that is not installed gives -1.
        assertEquals(-1, AppUtils.getVersionCode(app, "com.example.none"));

        AppUtils.installApk(app, Uri.parse("content://a/b.apk"));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer intent has the apk MIME type and grants read access to the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Values are stored as "first,second", so "3,60" splits into 3 and 60.
        new Settings(app).set("k", "3,60");
        assertEquals(3, AppUtils.getSettingFirstInt(app, "k", "1,2"));
        assertEquals(60, AppUtils.getSettingSecondInt(app, "k", "1,2"));
        assertEquals(5, AppUtils.getSettingSecondInt(app, "none", "5"));
        // A default without a comma reads as 5 for its second part, while reading its first part
        // throws StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> AppUtils.getSettingFirstInt(app, "none", "5"));

        ProgressDialog idle = new ProgressDialog(app);
        AppUtils.progressDialog = idle;
        // A dialog that is not showing is left in place; a showing one is dismissed and the field
        // is cleared.
        AppUtils.dismissProgressDialog();
        assertSame(idle, AppUtils.progressDialog);
        idle.show();
        AppUtils.dismissProgressDialog();
        assertFalse(idle.isShowing());
        assertNull(AppUtils.progressDialog);
    }
}
