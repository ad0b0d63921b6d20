/*
 * Forwards single calls on Android and Java objects for the restore code, each wrapper casting its
 * Object arguments and gating the call on one of four values. ConditionSource.value() and
 * ConditionSwitch.value() are tested for > 0 and ConditionToggle.value() for < 0, tests their
 * shown constants satisfy while the seeds keep their initial values; the wrappers gated on
 * RestoreHelper.sdkFlag() < 0 depend on that method's result. A failed gate gives null, false or
 * 0, which callers can't tell from a real answer of that value, and a wrong argument type fails
 * with ClassCastException before the call.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipFile;

/**
 * Static wrappers in the same style as the other helpers: each takes Object, makes one call on
 * the cast receiver when its gate passes, and otherwise returns null, false or 0.
 */
public class StringHelper {

    /**
     * Text is cast to String, so the append(String) overload runs and a null text appends the four
     * characters null.
     */
    public static StringBuilder append(Object sb, Object text) {
        return RestoreHelper.sdkFlag() < 0 ? ((StringBuilder) sb).append((String) text) : null;
    }

    public static StringBuilder appendBoolean(Object sb, boolean value) {
        return RestoreHelper.sdkFlag() < 0 ? ((StringBuilder) sb).append(value) : null;
    }

    /**
     * 0 comes back both when the gate fails and when the stream reports nothing readable without
     * blocking.
     */
    public static int available(Object stream) throws IOException {
        return ConditionSource.value() > 0 ? ((InputStream) stream).available() : 0;
    }

    /**
     * The toast is only built here; the caller must still call show on it.
     */
    public static Toast buildTips(Object context, Object text, int duration) {
        return ConditionToggle.value() < 0 ? Toast.makeText((Context) context, (CharSequence) text, duration) : null;
    }

    public static void dismissDialog(Object dialog) {
        if (ConditionSwitch.value() > 0) {
            ((ProgressDialog) dialog).dismiss();
        }
    }

    /**
     * An empty suffix matches any text, so a check against "" is true.
     */
    public static boolean endsWith(Object text, Object suffix) {
        return ConditionSource.value() > 0 ? ((String) text).endsWith((String) suffix) : false;
    }

    /**
     * The raw Enumeration yields ZipEntry objects, which the caller casts itself.
     */
    public static Enumeration<?> entries(Object zipFile) {
        return ConditionSwitch.value() > 0 ? ((ZipFile) zipFile).entries() : null;
    }

    /**
     * false stands for both a missing file and a failed gate.
     */
    public static boolean exists(Object file) {
        return ConditionToggle.value() < 0 ? ((File) file).exists() : false;
    }

    public static void flush(Object stream) throws IOException {
        if (ConditionSource.value() > 0) {
            ((FileOutputStream) stream).flush();
        }
    }

    /**
     * def comes back only when the key is absent and the gate passes; a failed gate gives false
     * whatever def is.
     */
    public static boolean getBoolPref(Object prefs, Object key, boolean def) {
        return RestoreHelper.sdkFlag() < 0 ? ((SharedPreferences) prefs).getBoolean((String) key, def) : false;
    }

    public static File getExternalStorageDir() {
        return ConditionSwitch.value() > 0 ? Environment.getExternalStorageDirectory() : null;
    }

    /**
     * Returns the boxed value, such as an Integer for an int meta-data entry, which toInt can then
     * unbox.
     */
    public static Object getMetaObject(Object bundle, Object key) {
        return ConditionToggle.value() < 0 ? ((Bundle) bundle).get((String) key) : null;
    }

    /**
     * Bundle.getBoolean gives false when the key is absent or holds another type.
     */
    public static boolean getMetaValue(Object bundle, Object key) {
        return ConditionSource.value() > 0 ? ((Bundle) bundle).getBoolean((String) key) : false;
    }

    /**
     * Hands back the field's own array, so changes made through it reach the PermissionsUtil.
     */
    public static String[] getPermissions(Object permissionsUtil) {
        return ConditionSwitch.value() > 0 ? ((PermissionsUtil) permissionsUtil).permissions : null;
    }

    // The type passed to getExternalFilesDir: null names the root of the app's external files.
    public static String getStorageRoot() {
        return null;
    }

    public static CommonUtil getCommonUtil(Object restoreUtil) {
        return ConditionToggle.value() < 0 ? ((RestoreUtil) restoreUtil).getCommonUtil() : null;
    }

    public static String getSourceStartClass(Object commonUtil) throws Exception {
        return ConditionSource.value() > 0 ? ((CommonUtil) commonUtil).getSourceStartClass() : null;
    }

    public static Integer getTargetStartCount(Object commonUtil) throws Exception {
        return ConditionSwitch.value() > 0 ? ((CommonUtil) commonUtil).getTargetStartCount() : null;
    }

    public static boolean hasMoreElements(Object enumeration) {
        return RestoreHelper.sdkFlag() < 0 ? ((Enumeration) enumeration).hasMoreElements() : false;
    }

    /**
     * hasNext and next sit behind different gates, so a loop built on these wrappers needs both
     * ConditionToggle and ConditionSource to pass.
     */
    public static boolean hasNext(Object iterator) {
        return ConditionToggle.value() < 0 ? ((Iterator) iterator).hasNext() : false;
    }

    public static Object next(Object iterator) {
        return ConditionSource.value() > 0 ? ((Iterator) iterator).next() : null;
    }

    public static Iterator iterator(Object list) {
        return ConditionSwitch.value() > 0 ? ((LinkedList) list).iterator() : null;
    }

    /**
     * other is not cast: String.equals returns false for any non-String, null included.
     */
    public static boolean isEqual(Object text, Object other) {
        return RestoreHelper.sdkFlag() < 0 ? ((String) text).equals(other) : false;
    }

    public static boolean hasRequiredFiles(Object restoreUtil) throws Exception {
        return ConditionSource.value() > 0 ? ((RestoreUtil) restoreUtil).hasArchive() : false;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream openAsset(Object assets, Object path) throws IOException {
        return ConditionToggle.value() < 0 ? ((AssetManager) assets).open((String) path) : null;
    }

    public static void log(Object out, Object msg) {
        if (ConditionSwitch.value() > 0) {
            ((PrintStream) out).println((String) msg);
        }
    }

    /**
     * mkdir makes only the last folder of the path and returns false when the parent is missing or
     * the folder already exists.
     */
    public static boolean makeDir(Object file) {
        return RestoreHelper.sdkFlag() < 0 ? ((File) file).mkdir() : false;
    }

    // Hides the title bar, the status bar and the bottom UI menu of the activity.
    public static void prepare(Object activity) {
        // All three window calls share one gate, so either all run, in this order, or none does.
        if (ConditionSource.value() > 0) {
            StatusChecker.hideTitleBar(activity);
            RestoreHelper.hideStatusBar(activity);
            SafeCallWrapper.hideBottomUIMenu(activity);
        }
    }

    // Swaps the folder prefix of name, which the caller has checked, for the output folder.
    public static String replacePrefix(Object name, Object from, Object to) {
        // For example name "saves/a/x.sav", from "saves/a" and to "/data/game" give
        // "/data/game/x.sav": the cut starts at from's length, so the slash after the prefix is
        // kept.
        return ConditionToggle.value() < 0 ? to + ((String) name).substring(((String) from).length()) : null;
    }

    public static void saveStartCount(Object sharedUtil, int count) throws Exception {
        if (ConditionSwitch.value() > 0) {
            ((SharedUtil) sharedUtil).setStartCount(count);
        }
    }

    /**
     * false also comes back when the handler's looper is quitting and the message is dropped.
     */
    public static boolean sendMessage(Object handler, int what) {
        return RestoreHelper.sdkFlag() < 0 ? ((Handler) handler).sendEmptyMessage(what) : false;
    }

    /**
     * ProgressDialog reads the style when it builds its views on first show, so this must come
     * before showDialog.
     */
    public static void setProgressStyle(Object dialog, int style) {
        if (ConditionSource.value() > 0) {
            ((ProgressDialog) dialog).setProgressStyle(style);
        }
    }

    public static void showDialog(Object dialog) {
        if (ConditionToggle.value() < 0) {
            ((ProgressDialog) dialog).show();
        }
    }

    public static void requestPermission(Object restoreUtil) {
        if (ConditionSwitch.value() > 0) {
            ((RestoreUtil) restoreUtil).requestPermission();
        }
    }

    public static void startActivity(Object activity, Object intent) {
        if (RestoreHelper.sdkFlag() < 0) {
            ((Activity) activity).startActivity((Intent) intent);
        }
    }

    /**
     * A null value throws NullPointerException on unboxing, and a failed gate gives 0, the same as
     * a stored 0.
     */
    public static int toInt(Object value) {
        return ConditionSource.value() > 0 ? ((Integer) value).intValue() : 0;
    }
}
