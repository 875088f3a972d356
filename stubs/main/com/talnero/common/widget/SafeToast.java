// Stand-in for the maker's widget library, which can't be had here: a Toast that never throws.
package com.talnero.common.widget;

import android.widget.Toast;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

public class SafeToast {
    public static void showToast(String text, int duration) {
        try {
            Toast.makeText(ObjectStore.getContext(), text, duration).show();
        } catch (Exception e) {
            Logger.w("SafeToast", "#showToast e = " + e);
        }
    }

    public static void showToast(int resId, int duration) {
        showToast(ObjectStore.getContext().getString(resId), duration);
    }
}
