/*
 * Stand-in for the analytics SDK's MobclickAgent (no registry serves it): events are only logged,
 * and an online parameter is read from the system property "umeng.<key>" ("" when unset).
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onError(Context context) {
        Log.i(TAG, "onError " + context.getClass().getSimpleName());
    }

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig");
    }

    public static String getConfigParams(Context context, String key) {
        return System.getProperty("umeng." + key, "");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event, String label) {
        Log.i(TAG, "onEvent " + event + " " + label);
    }
}
