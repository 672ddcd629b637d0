/*
 * Holds the application context and an app key in statics and starts or stops background work for
 * the instance. Both getInstance overloads create the single instance only once, but every call
 * refreshes appContext, runs Initializer.init and installs a new CrashHandler as the default
 * uncaught-exception handler. checkConfiguration and getDaClass look classes up through Util with
 * the stored context, caching each result in a static field so later calls skip the lookup. The
 * show methods start a SpriteThread with the instance's handler, and hideSprite stops the service
 * for the intent DS.createIntent returns.
 */
package com.eldano.Font;

import android.content.Context;
import android.os.Handler;

public class DkManager {
    static Context appContext;
    /**
     * Filled lazily by getAppKey from Util.readAppKey, or set directly by the two-argument
     * getInstance.
     */
    static String appKey;
    private static Class daClass = null;
    static Class drClass = null;
    static Class dsClass = null;
    private static DkManager instance;
    private Handler handler = new DkHandler(this);

    static String getAppKey(Context context) {
        if (appKey == null)
            appKey = Util.readAppKey(context);
        return appKey;
    }

    // Verifies that DR, DS, DA and the overlay permission are set up, reporting the first missing one
    static boolean checkConfiguration() {
        Class dsCls = null;
        boolean configured = false;
        Context context = appContext;
        Class drCls;
        // With no context the lookup is skipped, so drCls stays null and the DR error is reported.
        if (context == null) {
            drCls = null;
        } else {
            if (drClass == null)
                drClass = Util.findDrClass(context, DR.class);
            drCls = drClass;
        }
        // The checks run in order and stop at the first failure, reporting only that one. The
        // result is true only when all four pass.
        if (drCls == null) {
            Util.reportError(appContext, "未正确配置DR.class");
        } else {
            Context currentContext = appContext;
            if (currentContext != null) {
                if (dsClass == null)
                    dsClass = Util.findDsClass(currentContext, DS.class);
                dsCls = dsClass;
            }
            if (dsCls == null) {
                Util.reportError(appContext, "未正确配置DS.class");
            } else if (getDaClass(appContext) == null) {
                Util.reportError(appContext, "未正确配置DA.class");
            } else if (!Util.hasPermission(appContext, "android.permission.SYSTEM_ALERT_WINDOW")) {
                Util.reportError(appContext, "未配置android.permission.SYSTEM_ALERT_WINDOW权限");
            } else {
                configured = true;
            }
        }
        return configured;
    }

    static Class getDaClass(Context context) {
        if (context == null) {
            return null;
        } else {
            if (daClass == null)
                daClass = Util.findDaClass(context, DA.class);
            return daClass;
        }
    }

    public static DkManager getInstance(Context context) {
        if (instance == null) {
            instance = new DkManager();
            Util.setup(context);
        }
        appContext = context.getApplicationContext();
        Initializer.init(appContext);
        // Each call replaces whatever default handler was set before, including one from an
        // earlier call.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));
        return instance;
    }

    public static DkManager getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new DkManager();
            Util.setup(context);
        }
        appContext = context.getApplicationContext();
        DkManager.appKey = appKey;
        // Besides the shared setup, this overload stores the key and hands it to Util.setup with
        // the application context.
        Util.setup(appKey, appContext);
        Initializer.init(appContext);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));
        return instance;
    }

    public static void setThemeStyle(int style, Context context) {
        // Only styles 1 to 3 are forwarded; any other value is ignored.
        if ((style > 0) && (style < 4))
            ThemeManager.getInstance().applyStyle(context, style);
    }

    public void hideSprite() {
        if (appContext != null) {
            // Does nothing until getInstance has set appContext.
            appContext.stopService(DS.createIntent());
        }
    }

    public void showAppsActivity() {
        // appContext is null here until getInstance has run; the number is passed to SpriteThread
        // unchanged.
        new SpriteThread(appContext, handler, 2).start();
    }

    public void showDankeSprite() {
        new SpriteThread(appContext, handler, 1).start();
    }
}
