/*
 * Holds one optional, process-wide install-stats handler and forwards install actions and
 * click-to-install events to it. Each static forwarder reads the field once and returns quietly
 * when no handler is registered, so events sent before registration, or after it is set back to
 * null, are dropped.
 */
package com.talnero.ads.cpi.inject;

import android.content.Context;

import com.talnero.ads.cpi.download.CPIItem;

public class PackageInstallStateStats {

    public static final String APP_INSTALL = "install_app";
    public static final String APP_RUN = "run_app";

    public static interface IInstallStateStats {
        void setAction(String action);

        void collectClickInstallApk(Context context);

        void collectClickInstallRewardApk(Context context, CPIItem cpiItem);
    }

    /**
     * Volatile so that a handler set on one thread is seen by forwarders running on other threads.
     */
    private static volatile IInstallStateStats installStateStats;

    public static IInstallStateStats getInstallStatsStats() {
        return installStateStats;
    }

    public static void setProgressStatsStats(IInstallStateStats installStateStats) {
        PackageInstallStateStats.installStateStats = installStateStats;
    }

    public static void setAction(String action) {
        // Copying into a local means the null check and the call use the same instance, even if
        // the handler is swapped at the same time.
        IInstallStateStats stats = getInstallStatsStats();
        if (stats == null) {
            return;
        }
        stats.setAction(action);
    }

    public static void collectClickInstallApk(Context context) {
        IInstallStateStats stats = getInstallStatsStats();
        if (stats == null) {
            return;
        }
        stats.collectClickInstallApk(context);
    }

    public static void collectClickInstallRewardApk(Context context, CPIItem cpiItem) {
        IInstallStateStats stats = getInstallStatsStats();
        if (stats == null) {
            return;
        }
        stats.collectClickInstallRewardApk(context, cpiItem);
    }

}
