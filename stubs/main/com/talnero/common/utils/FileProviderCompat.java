// Stand-in for the maker's utility library, which can't be had here: hands on to androidx's
// FileProvider, declared in the library's manifest.
package com.talnero.common.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderCompat {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
