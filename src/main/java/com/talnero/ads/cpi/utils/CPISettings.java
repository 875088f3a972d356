/*
 * Stores ad-related key-value data through a SettingsEx built fresh from the application context
 * on every call. GDPR consent goes through the one-argument SettingsEx constructor. AD_SETTINGS
 * holds download stats parameters keyed by task id, plus the base-station string.
 * AD_TRANS_SETTINGS holds per-package install records under the bare package name and the names
 * suffixed with "_portal" and "_installer".
 */
package com.talnero.ads.cpi.utils;

import com.talnero.ads.ContextUtils;
import com.talnero.ads.common.appertizers.SettingsEx;

/**
 * Manages general settings
 */
public class CPISettings {
    public static final String AD_SETTING_NAME = "AD_SETTINGS";
    public static final String AD_SETTING_TRANS_NAME = "AD_TRANS_SETTINGS";

    public static void setEUGdpr(boolean isEuGdpr) {
        SettingsEx settings = new SettingsEx(ContextUtils.getAplContext());
        settings.setBoolean("gdpr_consent", isEuGdpr);
    }

    public static boolean getEUGdpr() {
        SettingsEx settings = new SettingsEx(ContextUtils.getAplContext());
        // When consent has never been stored, this reports true.
        return settings.getBoolean("gdpr_consent", true);
    }

    public static SettingsEx getSetting() {
        return new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_NAME);
    }

    public static String getAppInstallInstaller(String pkgName) {
        // Returns whatever get yields for a key that was never written.
        return new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_TRANS_NAME).get(pkgName + "_installer");
    }

    public static void setAppInstallPortal(String pkgName, String portal) {
        new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_TRANS_NAME).set(pkgName + "_portal", portal);
    }

    public static String getAppInstallPortal(String pkgName) {
        return new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_TRANS_NAME).get(pkgName + "_portal");
    }

    /**
     * Only the portal key is removed, so the package's install record and installer entry remain.
     */
    public static void deleteAppinstallPortal(String pkgName) {
        new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_TRANS_NAME).remove(pkgName + "_portal");
    }

    /**
     * The three writes run in order, and any exception is swallowed. A failure partway keeps the
     * earlier writes and skips the later ones.
     */
    public static void recordInstall(String pkgName, String ruleId, String portal, String installer) {
        try {
            setAppInstall(pkgName, ruleId);
            setAppInstallPortal(pkgName, portal);
            setAppInstallInstaller(pkgName, installer);
        } catch (Exception e) {
        }
    }

    public static void setAppInstall(String pkgName, String ruleId) {
        // The value joins the current time in milliseconds and the rule id with an underscore. For
        // example, a time of 1000 and rule id "r7" give "1000_r7". Writing again for the same
        // package replaces the earlier value.
        new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_TRANS_NAME).set(pkgName, System.currentTimeMillis() + "_" + ruleId);
    }

    public static void setAppInstallInstaller(String pkgName, String installer) {
        new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_TRANS_NAME).set(pkgName + "_installer", installer);
    }

    public static void setAppDownloadStatsParam(String taskId, String param) {
        // The task id is used directly as the key in the same store as "ad_base_stations".
        new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_NAME).set(taskId, param);
    }

    public static String getAppDownloadStatsParam(String taskId) {
        return new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_NAME).get(taskId);
    }

    public static void deleteAppDownloadStatsParam(String taskId) {
        new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_NAME).remove(taskId);
    }

    public static void setBaseStations(String stations) {
        new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_NAME).set("ad_base_stations", stations);
    }

    public static String getBaseStations() {
        return new SettingsEx(ContextUtils.getAplContext(), AD_SETTING_NAME).get("ad_base_stations");
    }
}
