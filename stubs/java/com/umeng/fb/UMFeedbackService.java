/* Stand-in for the feedback SDK's UMFeedbackService (no registry serves it): each call is logged. */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
    private static final String TAG = "UMFeedbackService";

    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.i(TAG, "enableNewReplyNotification " + type);
    }

    public static void openUmengFeedbackSDK(Context context) {
        Log.i(TAG, "openUmengFeedbackSDK");
    }
}
