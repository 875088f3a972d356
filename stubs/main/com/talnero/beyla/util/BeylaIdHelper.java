// Stand-in for the maker's analytics library, which can't be had here: an analytics id made once.
package com.talnero.beyla.util;

import java.util.UUID;

public class BeylaIdHelper {
    private static String beylaId;

    public static synchronized String getBeylaId() {
        if (beylaId == null) {
            beylaId = UUID.randomUUID().toString().replace("-", "");
        }
        return beylaId;
    }
}
