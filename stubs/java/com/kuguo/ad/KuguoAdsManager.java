/* Stand-in for the ad SDK's KuguoAdsManager (no registry serves it): each call is logged. */
package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

public class KuguoAdsManager {
    private static final String TAG = "KuguoAdsManager";
    private static final KuguoAdsManager INSTANCE = new KuguoAdsManager();

    public static KuguoAdsManager getInstance() {
        return INSTANCE;
    }

    public void receivePushMessage(Context context, boolean test) {
        Log.i(TAG, "receivePushMessage");
    }

    public void showAppList(Context context) {
        Log.i(TAG, "showAppList");
    }
}
