/*
 * Static wrappers that take untyped Object arguments, cast them to Android, java.io, java.util.zip
 * or app types (RestoreActivity, RestoreUtil, CommonUtil, PermissionsUtil, SharedUtil, UIUtil) and
 * forward the call only when a sign test on ConditionSwitch.value(), ConditionToggle.value(),
 * ConditionSource.value() or sdkFlag() passes. When the test fails, the wrapper does nothing or
 * returns null, false, 0 or 0.0F, so callers must handle those results. The class also produces
 * int values by XOR from restoreOffset and from ConditionSource.seed, and has two string decoders
 * that work on short arrays and hex text.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public class RestoreHelper {

    /**
     * Public, static and mutable: gateValue, getState, getFlag, helperFlag and guardValue all read
     * it on each call, so assigning it from elsewhere changes every one of their results.
     */
    public static int restoreOffset = -326;

    // XORs a slice of the given shorts with the key and returns the resulting characters
    public static String decodeString(short[] arr, int offset, int length, int key) {
        // Requires offset + length <= arr.length, or the loop throws
        // ArrayIndexOutOfBoundsException; a length of zero yields an empty string.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The cast to char keeps only the low 16 bits of the XOR, so only the low 16 bits of
            // key affect the result.
            chars[i] = (char) (arr[offset + i] ^ key);
        }
        return new String(chars);
    }

    // Hex-decodes the input and XORs it with a randomly built key
    public static String decodeText(String data) {
        String table = "";
        String keyAlt = "";
        // Fifteen passes: table gets the hex digits 0 through e, and keyAlt gets the decimal text
        // of a random 0–9 value XORed with i, so keyAlt differs from call to call.
        for (int i=0; i<15; i++) {
            table += Integer.toHexString(i);
            keyAlt += ((int)(Math.random()*10) ^ i);
        }
        // Never terminates: the table is never empty
        while(table.length()>0){}
        ByteArrayOutputStream bufferStr;
        bufferStr = new ByteArrayOutputStream(data.length() / 2);
        int k = 0;
        // Each output byte is built from two input characters, high nibble first; an odd-length
        // input throws StringIndexOutOfBoundsException when charAt(k + 1) runs past the end.
        while (k < data.length()) {
            bufferStr.write((table.indexOf(data.charAt(k)) << 4) | table.indexOf(data.charAt(k + 1)));
            k += 2;
        }
        byte[] bytes = bufferStr.toByteArray();
        int keyLength = keyAlt.length();
        int idx = 0;
        int len = bytes.length;
        while (idx < len) {
            // The key is reused cyclically: with a 20-character key, byte 21 is XORed with key
            // character 1 again (idx % keyLength = 0).
            bytes[idx] = (byte)(bytes[idx] ^ keyAlt.charAt(idx % keyLength));
            idx++;
        }
        // Bytes are turned back into text with the platform default charset.
        return new String(bytes);
    }

    public static void finishActivity(Object activity) {
        // The tests differ per wrapper (>= 0, > 0, <= 0, < 0), so a gate value of exactly zero
        // matters: a ConditionSwitch value of 0 lets this call through but blocks
        // startActivityForResult.
        if (ConditionSwitch.value() >= 0) {
            ((RestoreActivity) activity).finish();
        }
    }

    public static Intent setClassName(Object intent, Object pkg, Object cls) {
        if (ConditionToggle.value() <= 0) {
            return ((Intent) intent).setClassName((String) pkg, (String) cls);
        }
        return null;
    }

    public static void printArgError(Object ex) {
        if (ConditionToggle.value() <= 0) {
            ((IllegalArgumentException) ex).printStackTrace();
        }
    }

    public static File getFilesDir(Object context) {
        return ConditionToggle.value() <= 0 ? ((Context) context).getFilesDir() : null;
    }

    public static void setProgress(Object dialog, int progress) {
        if (ConditionSource.value() > 0) {
            ((ProgressDialog) dialog).setProgress(progress);
        }
    }

    public static String getParentPath(Object file) {
        return ConditionSource.value() >= 0 ? ((File) file).getParent() : null;
    }

    public static void startActivityForResult(Object activity, Object intent, int requestCode) {
        if (ConditionSwitch.value() > 0) {
            ((Activity) activity).startActivityForResult((Intent) intent, requestCode);
        }
    }

    public static void printClassError(Object ex) {
        if (sdkFlag() <= 0) {
            ((ClassNotFoundException) ex).printStackTrace();
        }
    }

    public static int getRequestCode(Object pu) {
        // Reads the REQUEST_STORAGE_RESULT field of the PermissionsUtil object; 0 is returned when
        // the gate fails.
        return ConditionSwitch.value() >= 0 ? ((PermissionsUtil) pu).REQUEST_STORAGE_RESULT : 0;
    }

    public static SharedPreferences getSharedPreferences(Object context, Object name, int mode) {
        return ConditionSource.value() >= 0 ? ((Context) context).getSharedPreferences((String) name, mode) : null;
    }

    public static int getIntPref(Object prefs, Object key, int def) {
        // When the gate fails this returns 0, not the caller's default def.
        return sdkFlag() < 0 ? ((SharedPreferences) prefs).getInt((String) key, def) : 0;
    }

    public static SharedPreferences.Editor getEditor(Object prefs) {
        return ConditionSource.value() >= 0 ? ((SharedPreferences) prefs).edit() : null;
    }

    public static float getStatusBarHeight(Object context) {
        // UIUtil measures the height; 0.0F stands in when the gate is not negative.
        return ConditionToggle.value() < 0 ? UIUtil.getStatusBarHeight((Context) context) : 0.0F;
    }

    public static String getBaseDir(Object comUtil) {
        return ConditionSource.value() >= 0 ? ((CommonUtil) comUtil).getDirSelfMain() : null;
    }

    public static boolean isResetRestoreFinish(Object restoreUtil) throws Exception {
        // Any Exception from RestoreUtil propagates to the caller; the false fallback only applies
        // when the gate blocks the call.
        return sdkFlag() < 0 ? ((RestoreUtil) restoreUtil).isResetRestoreFinish() : false;
    }

    public static void showToast(Object toast) {
        if (ConditionToggle.value() <= 0) {
            ((Toast) toast).show();
        }
    }

    public static void getRealMetrics(Object display, Object metrics) {
        // Fills the caller's DisplayMetrics in place; when the gate fails, that object is left
        // unchanged.
        if (ConditionSwitch.value() > 0) {
            ((Display) display).getRealMetrics((DisplayMetrics) metrics);
        }
    }

    public static Resources getResources(Object context) {
        return ConditionSource.value() >= 0 ? ((Context) context).getResources() : null;
    }

    public static boolean sendMessage(Object handler, Object msg) {
        return sdkFlag() < 0 ? ((Handler) handler).sendMessage((Message) msg) : false;
    }

    public static int extractVersionCode(Object packageInfo) {
        return ConditionToggle.value() <= 0 ? ((PackageInfo) packageInfo).versionCode : 0;
    }

    public static String getPackageCodePath(Object context) {
        // Returns the package resource path (the installed APK path) from
        // Context.getPackageResourcePath.
        return sdkFlag() < 0 ? ((Context) context).getPackageResourcePath() : null;
    }

    public static ApplicationInfo getApplicationInfo(Object pm, Object pkg, int flags) throws PackageManager.NameNotFoundException {
        // A missing package surfaces as NameNotFoundException from PackageManager, but only when
        // the gate lets the lookup run.
        return ConditionSwitch.value() > 0 ? ((PackageManager) pm).getApplicationInfo((String) pkg, flags) : null;
    }

    public static Bundle getAppMetaData(Object appInfo) {
        // The metaData Bundle of the ApplicationInfo, which is null unless the info was fetched
        // with the meta-data flag.
        return ConditionSwitch.value() > 0 ? ((ApplicationInfo) appInfo).metaData : null;
    }

    public static String getEntryName(Object entry) {
        return ConditionToggle.value() < 0 ? ((ZipEntry) entry).getName() : null;
    }

    public static boolean startsWith(Object name, Object prefix) {
        return ConditionSource.value() > 0 ? ((String) name).startsWith((String) prefix) : false;
    }

    public static AssetManager getAssets(Object activity) {
        return sdkFlag() <= 0 ? ((RestoreActivity) activity).getAssets() : null;
    }

    public static void closeStream(Object stream) throws IOException {
        if (ConditionToggle.value() <= 0) {
            ((InputStream) stream).close();
        }
    }

    public static Integer getVersionCode(Object comUtil) throws Exception {
        // The fallback is a null Integer, so a caller that unboxes the result must check for null
        // first.
        return ConditionToggle.value() < 0 ? ((CommonUtil) comUtil).getVersionCode() : null;
    }

    public static int sdkInt() {
        return ConditionSource.value() >= 0 ? Build.VERSION.SDK_INT : 0;
    }

    public static void setWindowFlags(Object window, int flags, int mask) {
        if (sdkFlag() < 0) {
            ((Window) window).setFlags(flags, mask);
        }
    }

    public static String getSelfExternalDataDir(Object comUtil) {
        return sdkFlag() < 0 ? ((CommonUtil) comUtil).getDirSelfExternalData() : null;
    }

    public static StringBuilder appendInt(Object sb, int value) {
        return ConditionSource.value() >= 0 ? ((StringBuilder) sb).append(value) : null;
    }

    public static Boolean toBoolean(boolean value) {
        // Boxes the flag, or returns null when the ConditionToggle value is not negative.
        return ConditionToggle.value() < 0 ? Boolean.valueOf(value) : null;
    }

    public static boolean hasSystemFeature(Object pm, Object feature) {
        return ConditionToggle.value() <= 0 ? ((PackageManager) pm).hasSystemFeature((String) feature) : false;
    }

    public static void createDirFor(Object restoreUtil, Object file) {
        if (ConditionSource.value() > 0) {
            ((RestoreUtil) restoreUtil).createDir((File) file);
        }
    }

    public static Class loadClass(Object loader, Object name) throws ClassNotFoundException {
        return sdkFlag() < 0 ? ((ClassLoader) loader).loadClass((String) name) : null;
    }

    public static int hashOf(Object o) {
        // No gate here: a null argument throws NullPointerException.
        return o.hashCode();
    }

    public static String getFileSelfBackground(Object comUtil) {
        return ConditionToggle.value() <= 0 ? ((CommonUtil) comUtil).getFileSelfBackground() : null;
    }

    public static boolean hasNotch(Object activity) {
        return ConditionSource.value() >= 0 ? UIUtil.isAndroidPHasNotch(((Activity) activity)) : false;
    }

    public static String getFileName(Object file) {
        return ConditionSwitch.value() >= 0 ? ((File) file).getName() : null;
    }

    public static void addContentView(Object activity, Object view, Object params) {
        if (ConditionSwitch.value() >= 0) {
            ((RestoreActivity) activity).addContentView((View) view, (ViewGroup.LayoutParams) params);
        }
    }

    public static Bundle getMessageData(Object msg) {
        return sdkFlag() <= 0 ? ((Message) msg).getData() : null;
    }

    public static void startThread(Object thread) {
        if (sdkFlag() < 0) {
            ((Thread) thread).start();
        }
    }

    public static void hideStatusBar(Object activity) {
        if (ConditionSwitch.value() > 0) {
            UIUtil.hideTopStatusBar((Activity) activity);
        }
    }

    public static File getExternalCacheDir(Object context) {
        return ConditionSource.value() >= 0 ? ((Context) context).getExternalCacheDir() : null;
    }

    public static void requestLayout(Object view) {
        if (ConditionToggle.value() < 0) {
            ((View) view).requestLayout();
        }
    }

    public static boolean isRestoreFinished(Object sharedUtil) throws Exception {
        // The flag comes from SharedUtil.getRestoreFlag; exceptions it throws propagate.
        return sdkFlag() <= 0 ? ((SharedUtil) sharedUtil).getRestoreFlag() : false;
    }

    public static SharedPreferences.Editor putInt(Object editor, Object key, int value) {
        return ConditionSwitch.value() >= 0 ? ((SharedPreferences.Editor) editor).putInt((String) key, value) : null;
    }

    public static void addWindowFlags(Object window, int flags) {
        if (ConditionSwitch.value() >= 0) {
            ((Window) window).addFlags(flags);
        }
    }

    public static File getParentFile(Object file) {
        return ConditionToggle.value() <= 0 ? ((File) file).getParentFile() : null;
    }

    public static void requestAllFilesAccess(Object pu) {
        // Forwards to PermissionsUtil.jumpSettingsAction when sdkFlag() is negative.
        if (sdkFlag() < 0) {
            ((PermissionsUtil) pu).jumpSettingsAction();
        }
    }

    public static Window getWindow(Object activity) {
        return ConditionToggle.value() < 0 ? ((Activity) activity).getWindow() : null;
    }

    public static void addStartCount(Object restoreUtil) throws Exception {
        if (ConditionSwitch.value() > 0) {
            ((RestoreUtil) restoreUtil).addStartCount();
        }
    }

    public static Class loadClassByName(Object name) throws ClassNotFoundException {
        // Class.forName uses the caller's class loader and may run static initializers; loadClass
        // on a given loader is the other route.
        return ConditionToggle.value() <= 0 ? Class.forName((String) name) : null;
    }

    public static PackageInfo getPackageInfo(Object pm, Object pkg, int flags) throws PackageManager.NameNotFoundException {
        return ConditionSwitch.value() > 0 ? ((PackageManager) pm).getPackageInfo((String) pkg, flags) : null;
    }

    public static boolean isDirectory(Object entry) {
        return ConditionSwitch.value() >= 0 ? ((ZipEntry) entry).isDirectory() : false;
    }

    public static boolean isTargetStartCount(Object restoreUtil) throws Exception {
        return ConditionSource.value() > 0 ? ((RestoreUtil) restoreUtil).isTargetStartCount() : false;
    }

    public static boolean checkSdCardArchive(Object comUtil) {
        return sdkFlag() <= 0 ? ((CommonUtil) comUtil).hasSdCardArchive() : false;
    }

    // Gate value derived from the seed held by ConditionSource
    public static int sdkFlag() {
        // XORs the constant with ConditionSource.seed on each call, so its sign, and every
        // sdkFlag-gated wrapper, follows the current seed.
        return 0xfffffd76 ^ ConditionSource.seed;
    }

    // The app's folder under Android/data: the parent of its external cache dir
    public static File getExternalDataDir(Object context) {
        // Three gates apply in turn. If getExternalCacheDir's gate fails, or the device has no
        // external cache, its null reaches getParentFile, which throws NullPointerException when
        // its own gate passes.
        return sdkFlag() < 0 ? getParentFile(getExternalCacheDir(context)) : null;
    }

    // The app's own data folder: the parent of its files dir
    public static File getInternalDataDir(Object context) {
        // Same chain as getExternalDataDir but starting from getFilesDir, so the result is the
        // parent of the app's files directory.
        return sdkFlag() < 0 ? getParentFile(getFilesDir(context)) : null;
    }

    // Gate values derived from restoreOffset: it is negative and each constant is positive, so
    // every value is negative.
    public static int gateValue() {
        // Worked example: -326 is 0xFFFFFEBA; XOR with 0x1C3 gives 0xFFFFFF79, which is -135.
        int gate = 0x1c3;
        int value = restoreOffset ^ gate;
        return value;
    }

    public static int getState() {
        // Same XOR scheme with 0x2A5; only the low bits change, so the sign bit of restoreOffset
        // is kept.
        int gate = 0x2a5;
        int value = restoreOffset ^ gate;
        return value;
    }

    public static int getFlag() {
        // XOR with 0x0F9 over the same restoreOffset.
        int gate = 0x0f9;
        int value = restoreOffset ^ gate;
        return value;
    }

    public static int helperFlag() {
        // XOR with 0x36D over the same restoreOffset.
        int gate = 0x36d;
        int value = restoreOffset ^ gate;
        return value;
    }

    public static int guardValue() {
        // XOR with 0x14E over the same restoreOffset.
        int gate = 0x14e;
        int value = restoreOffset ^ gate;
        return value;
    }

}
