/*
 * Checks that CPISettings stores the EU GDPR flag, per-package install records, download stats
 * params and base stations. It also checks that PackageInstallStateStats forwards calls to its
 * listener only when one is set.
 */
package com.talnero.ads.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnero.ads.common.appertizers.SettingsEx;
import com.talnero.ads.cpi.download.CPIItem;
import com.talnero.ads.cpi.inject.PackageInstallStateStats;
import com.talnero.ads.cpi.utils.CPISettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;
import android.content.Context;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class CpiTest {

    @Test
    public void installRecords() {
        Application app = Device.host("app-7");
        // In a fresh app the flag reads true until it is set to false.
        assertTrue(CPISettings.getEUGdpr());
        CPISettings.setEUGdpr(false);
        assertFalse(CPISettings.getEUGdpr());

        // One call stores the portal and the installer for the package, plus a trans value of
        // digits, an underscore and the second argument.
        CPISettings.recordInstall("com.example.g", "r7", "portal_a", "com.android.vending");
        assertEquals("portal_a", CPISettings.getAppInstallPortal("com.example.g"));
        assertEquals("com.android.vending", CPISettings.getAppInstallInstaller("com.example.g"));
        String install = new SettingsEx(app, CPISettings.AD_SETTING_TRANS_NAME).get("com.example.g");
        assertTrue(install, install.matches("\\d+_r7"));
        // After the portal is deleted, later reads give null.
        CPISettings.deleteAppinstallPortal("com.example.g");
        assertNull(CPISettings.getAppInstallPortal("com.example.g"));

        CPISettings.setAppDownloadStatsParam("task1", "p1");
        assertEquals("p1", CPISettings.getAppDownloadStatsParam("task1"));
        CPISettings.deleteAppDownloadStatsParam("task1");
        assertNull(CPISettings.getAppDownloadStatsParam("task1"));
        CPISettings.setBaseStations("s1");
        assertEquals("s1", CPISettings.getBaseStations());
        // Base stations live under "ad_base_stations" in the setting that getSetting returns.
        assertEquals("s1", CPISettings.getSetting().get("ad_base_stations"));
    }

    @Test
    public void installStateForwarding() {
        // With no listener, every call must return quietly.
        PackageInstallStateStats.setProgressStatsStats(null);
        PackageInstallStateStats.setAction(PackageInstallStateStats.APP_INSTALL);
        PackageInstallStateStats.collectClickInstallApk(null);
        PackageInstallStateStats.collectClickInstallRewardApk(null, new CPIItem());

        List<Object> calls = new ArrayList<>();
        CPIItem item = new CPIItem();
        // The listener records what each forwarded call passes to it.
        PackageInstallStateStats.setProgressStatsStats(new PackageInstallStateStats.IInstallStateStats() {
            public void setAction(String action) {
                calls.add(action);
            }

            public void collectClickInstallApk(Context context) {
                calls.add("apk");
            }

            public void collectClickInstallRewardApk(Context context, CPIItem cpiItem) {
                calls.add(cpiItem);
            }
        });
        PackageInstallStateStats.setAction(PackageInstallStateStats.APP_RUN);
        PackageInstallStateStats.collectClickInstallApk(null);
        PackageInstallStateStats.collectClickInstallRewardApk(null, item);
        // APP_RUN reaches setAction as "run_app", and the reward call receives the same CPIItem
        // instance.
        assertEquals(List.of("run_app", "apk", item), calls);
        // The listener is static, so it is cleared to keep other tests unaffected.
        PackageInstallStateStats.setProgressStatsStats(null);
    }
}
