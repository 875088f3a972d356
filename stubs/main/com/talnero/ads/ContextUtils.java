// Stand-in for the maker's ads library, which can't be had here: the context that ObjectStore holds.
package com.talnero.ads;

import android.content.Context;

import com.talnero.common.lang.ObjectStore;

public class ContextUtils {
    public static Context getAplContext() {
        return ObjectStore.getContext();
    }
}
