// Stand-in for the maker's common library, which can't be had here: holds the application context
// that the host sets at start.
package com.talnero.common.lang;

import android.content.Context;

public class ObjectStore {
    private static Context context;

    public static void setContext(Context context) {
        ObjectStore.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
