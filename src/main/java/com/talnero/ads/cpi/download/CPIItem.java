package com.talnero.ads.cpi.download;

/**
 * An ad install item, handed to PackageInstallStateStats.IInstallStateStats.
 */
public class CPIItem {
}
