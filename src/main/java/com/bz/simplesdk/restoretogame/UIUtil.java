/*
 * Reads screen facts and changes window chrome, reaching Android APIs through the StatusChecker,
 * RestoreHelper and SafeCallWrapper wrappers rather than directly. hasNotchScreen joins a
 * ro.miui.notch property read with two further notch checks, while the hide methods set window or
 * decor-view flags and the title-bar one depends on running before content is set.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Screen helpers: window chrome, screen sizes and notch checks, read from the device through the
 * gated wrappers.
 */
public class UIUtil {

    // Reads an int system property, or 0 when it is absent or can't be read.
    public static int getInt(String key, Activity activity) {
        // 0 doubles as the default passed to SystemProperties.getInt and as the value left when
        // any step throws.
        int result = 0;
        try {
            Class properties = RestoreHelper.loadClass(StatusChecker.classLoader(activity), "android.os.SystemProperties");
            Method getInt = StatusChecker.findMethod(properties, "getInt", new Class[] { String.class, int.class });
            // The receiver is null because getInt is static; the key and its default travel boxed
            // in the argument array.
            result = (Integer) StatusChecker.invokeMethod(getInt, null, new Object[] { key, 0 });
        } catch (ClassNotFoundException e) {
            RestoreHelper.printClassError(e);
        } catch (IllegalAccessException e) {
            StatusChecker.printTrace(e);
        } catch (IllegalArgumentException e) {
            RestoreHelper.printArgError(e);
        } catch (NoSuchMethodException | InvocationTargetException e) {
            StatusChecker.logError(e);
        }
        return result;
    }

    public static String getKllkDecryptString(String src) {
        return StatusChecker.decodeString(src);
    }

    // The full height of the display, system bars included.
    public static int getRealHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) StatusChecker.systemService(context, Context.WINDOW_SERVICE);
        RestoreHelper.getRealMetrics(SafeCallWrapper.getDefaultDisplay(windowManager), metrics);
        return StatusChecker.displayHeight(metrics);
    }

    public static int getScreenHeightInPx(Context context) {
        // Resource display metrics can leave out space taken by system bars, so this may be
        // smaller than getRealHeight.
        return StatusChecker.displayHeight(RestoreHelper.getResources(context).getDisplayMetrics());
    }

    public static float getStatusBarHeight(Context context) {
        Resources resources = RestoreHelper.getResources(context);
        int id = SafeCallWrapper.getResourceId(resources, "status_bar_height", "dimen", "android");
        // An id of 0 or less yields 0.0 instead of a dimension lookup on an id that names nothing.
        return id > 0 ? SafeCallWrapper.getDimensionPixelSize(resources, id) : 0.0F;
    }

    public static boolean hasNotchAtOPPO(Context context) {
        return RestoreHelper.hasSystemFeature(StatusChecker.packageManager(context), "com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchScreen(Activity activity) {
        // || stops at the first true, so later checks run only when earlier ones find no notch.
        return SafeCallWrapper.getIntValue("ro.miui.notch", activity) == 1 || StatusChecker.hasNotch(activity)
                || RestoreHelper.hasNotch(activity);
    }

    public static void hideBottomUIMenu(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again
        // without these flags being set anew.
        RestoreHelper.getWindow(activity).getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void hideTopStatusBar(Activity activity) {
        // Flag and mask are the same bit, so only FLAG_FULLSCREEN is turned on and other window
        // flags stay as they were.
        RestoreHelper.setWindowFlags(RestoreHelper.getWindow(activity), WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Must run before the activity's content is added.
    public static void hideTopTitleBar(Activity activity) {
        SafeCallWrapper.requestWindowFeature(activity, Window.FEATURE_NO_TITLE);
    }

    // A display cutout is reported from API 28, once the decor view is attached.
    public static boolean isAndroidPHasNotch(Activity activity) {
        if (RestoreHelper.sdkInt() < Build.VERSION_CODES.P) {
            return false;
        }
        // A null inset, as before attachment, reports no notch rather than failing.
        WindowInsets insets = SafeCallWrapper.getRootWindowInsets(RestoreHelper.getWindow(activity).getDecorView());
        return insets != null && SafeCallWrapper.getDisplayCutout(insets) != null;
    }

    public static boolean isMiui() {
        // The constant is the receiver, so a null MANUFACTURER gives false rather than throwing.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before truncating rounds to nearest: 3 px at density 2.0 gives 1.5 + 0.5 = 2
        // dip, and 301 px gives 150.5 + 0.5 = 151.
        return (int) (px / RestoreHelper.getResources(context).getDisplayMetrics().density + 0.5F);
    }
}
