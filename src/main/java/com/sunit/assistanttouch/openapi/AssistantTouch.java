/*
 * Gives the host static access to the SDK's Settings and app id, both built from the context that
 * ObjectStore holds.
 */
package com.sunit.assistanttouch.openapi;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import app.ball.stats.AppUtils;

public class AssistantTouch {

    public static Settings getSettings() {
        return new Settings(ObjectStore.getContext());
    }

    public static String getAppId() {
        return AppUtils.getAppId(ObjectStore.getContext());
    }
}
