// Stand-in for the maker's utility library, which can't be had here: opens a URL in a browser.
package com.talnero.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppStarter {
    public static void startBrowserNoChoice(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
