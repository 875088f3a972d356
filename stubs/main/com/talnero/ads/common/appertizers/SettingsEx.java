// Stand-in for the maker's ad settings library, which can't be had here: Settings plus get and remove.
package com.talnero.ads.common.appertizers;

import android.content.Context;

import com.talnero.common.appertizers.Settings;

public class SettingsEx extends Settings {
    public SettingsEx(Context context) {
        super(context);
    }

    public SettingsEx(Context context, String name) {
        super(context, name);
    }

    public String get(String key) {
        return get(key, null);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
