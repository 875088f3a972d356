// Stand-in for the maker's utility library, which can't be had here: a device id made once and stored.
package com.talnero.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.appertizers.Settings;

import java.util.UUID;

public class DeviceHelper {
    public static String getOrCreateDeviceId(Context context) {
        Settings settings = new Settings(context);
        String id = settings.get("device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            settings.set("device_id", id);
        }
        return id;
    }
}
