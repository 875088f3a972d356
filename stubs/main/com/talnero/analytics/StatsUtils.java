// Stand-in for the maker's analytics library, which can't be had here.
package com.talnero.analytics;

public class StatsUtils {
    public static String getNetwork(boolean connected) {
        return connected ? "connected" : "offline";
    }

    /** Names the bucket that the value falls in: "<1", "2-3", ">50" for boundaries 1 .. 50. */
    public static String getTimeScope(float value, float[] boundaries) {
        if (value < boundaries[0]) {
            return "<" + name(boundaries[0]);
        }
        for (int i = 1; i < boundaries.length; i++) {
            if (value < boundaries[i]) {
                return name(boundaries[i - 1]) + "-" + name(boundaries[i]);
            }
        }
        return ">" + name(boundaries[boundaries.length - 1]);
    }

    private static String name(float boundary) {
        return boundary == (int) boundary ? String.valueOf((int) boundary) : String.valueOf(boundary);
    }
}
