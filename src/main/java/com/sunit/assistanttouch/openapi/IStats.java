/*
 * A single callback taking the context, the event name and the parameter map; the tests supply it
 * as a lambda.
 */
package com.sunit.assistanttouch.openapi;

import android.content.Context;

import java.util.HashMap;

/**
 * The host's stats listener: every event of the SDK reaches it through AppUtils.statsListener.
 */
public interface IStats {
    void onEvent(Context context, String event, HashMap<String, String> params);
}
