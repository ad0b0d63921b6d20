/*
 * Wraps Android, reflection, zip and SDK helper calls in static methods that take plain Object
 * arguments, cast them to the expected type and forward the call only when a gate value passes a
 * sign test. The gates come from RestoreHelper.helperFlag, BuildGateConfig.gateLevel,
 * ConditionFlag.value and sdkFlag, and each method applies its own test (< 0, <= 0, >= 0 or > 0),
 * so one gate state can enable some wrappers and disable others. When a gate fails,
 * value-returning wrappers yield null, false or 0 and void ones do nothing. hashOf, decodeShorts
 * and decodeString run with no gate, and getLevel, getFlag and checkStatus derive further values
 * from the shared mutable field flag.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipFile;

public class StatusChecker {

    /**
     * Public and non-final, so any code can change it, and every change shifts the results of
     * getLevel, getFlag and checkStatus together.
     */
    public static int flag = -332;

    public static boolean checkPermission(Object permissionUtil, boolean show) {
        // The cast happens only on the enabled branch, so a wrong argument type throws
        // ClassCastException only when the gate passes; when helperFlag is positive the result is
        // false and permissionUtil is never touched.
        return (RestoreHelper.helperFlag() <= 0) ? ((PermissionsUtil) permissionUtil).check(show) : false;
    }

    public static PackageManager packageManager(Object context) {
        // Uses a strict test on sdkFlag, while most sdkFlag wrappers also accept zero; when
        // sdkFlag is 0 this returns null even though removeView or substring still run.
        return sdkFlag() > 0 ? ((Context) context).getPackageManager() : null;
    }

    public static PermissionsUtil permissionsUtil(Object restoreUtil) {
        return BuildGateConfig.gateLevel() <= 0 ? ((RestoreUtil) restoreUtil).getPermissionsUtil() : null;
    }

    public static void reportFailure(Object restoreUtil) {
        if (BuildGateConfig.gateLevel() < 0) {
            ((RestoreUtil) restoreUtil).tipsFailed();
        }
    }

    public static void printTrace(Object e) {
        // The argument is cast to IllegalAccessException, so on the enabled branch any other
        // exception type throws ClassCastException; logError below accepts any Exception instead.
        if (BuildGateConfig.gateLevel() < 0) {
            ((IllegalAccessException) e).printStackTrace();
        }
    }

    public static void logError(Object e) {
        if (RestoreHelper.helperFlag() <= 0) {
            ((Exception) e).printStackTrace();
        }
    }

    // XORs each short of the given slice with the key and builds a string from the result.
    public static String decodeShorts(short[] arr, int off, int len, int key) {
        char[] res = new char[len];
        for (int i = 0; i < len; i++) {
            // Reads arr[off] through arr[off + len - 1], so off + len beyond arr.length throws
            // ArrayIndexOutOfBoundsException; the char cast keeps the low 16 bits, e.g. 0x41 ^
            // 0x03 gives 0x42, which is 'B'.
            res[i] = (char) (arr[off + i] ^ key);
        }
        return new String(res);
    }

    public static int hashOf(Object value) {
        // Runs without a gate, so a null value throws NullPointerException.
        return value.hashCode();
    }

    public static void removeView(Object parent, Object child) {
        if (sdkFlag() >= 0) {
            ((ViewGroup) parent).removeView((View) child);
        }
    }

    public static void setViewLayoutParams(Object view, Object params) {
        if (ConditionFlag.value() >= 0) {
            ((View) view).setLayoutParams((ViewGroup.LayoutParams) params);
        }
    }

    public static String substring(Object str, int start, int end) {
        // On the enabled branch the usual String.substring bounds rules apply and bad indices
        // throw StringIndexOutOfBoundsException; when sdkFlag is negative it returns null without
        // checking them.
        return sdkFlag() >= 0 ? ((String) str).substring(start, end) : null;
    }

    public static Object systemService(Object context, Object key) {
        // Needs a strictly positive ConditionFlag value; the other wrappers on it, apart from
        // startActivity, setData and getStartCount, also accept zero.
        return ConditionFlag.value() > 0 ? ((Context) context).getSystemService((String) key) : null;
    }

    public static void resetRestore(Object restoreUtil) throws Exception {
        if (BuildGateConfig.gateLevel() <= 0) {
            ((RestoreUtil) restoreUtil).resetRestoreFinish();
        }
    }

    public static File getExternalObbDir(Object context) {
        return BuildGateConfig.gateLevel() < 0 ? ((Context) context).getObbDir() : null;
    }

    public static void closeZip(Object zipFile) throws IOException {
        if (BuildGateConfig.gateLevel() <= 0) {
            ((ZipFile) zipFile).close();
        }
    }

    public static String getSelfExternalObbDir(Object commonUtil) {
        return BuildGateConfig.gateLevel() <= 0 ? ((CommonUtil) commonUtil).getDirSelfExternalObb() : null;
    }

    public static String packageName(Object activity) {
        return BuildGateConfig.gateLevel() < 0 ? ((Activity) activity).getPackageName() : null;
    }

    public static ClassLoader classLoader(Object context) {
        return BuildGateConfig.gateLevel() < 0 ? ((Context) context).getClassLoader() : null;
    }

    public static Object nextEntry(Object enumeration) {
        return BuildGateConfig.gateLevel() <= 0 ? ((Enumeration) enumeration).nextElement() : null;
    }

    public static boolean isVirtual(Object permissionUtil) {
        return BuildGateConfig.gateLevel() <= 0 ? ((PermissionsUtil) permissionUtil).isVirtualEnvironment() : false;
    }

    public static Object invokeMethod(Object method, Object instance, Object param) throws IllegalAccessException, InvocationTargetException {
        // param is cast to Object[] and spread as the argument list rather than passed as a single
        // argument, so a one-argument method needs a one-element array.
        return BuildGateConfig.gateLevel() < 0 ? ((Method) method).invoke(instance, (Object[]) param) : null;
    }

    public static void startActivity(Object commonUtil, Object intentAction) throws Exception {
        if (ConditionFlag.value() > 0) {
            ((CommonUtil) commonUtil).startActivity((String) intentAction);
        }
    }

    public static Integer boxValue(int value) {
        return RestoreHelper.helperFlag() < 0 ? Integer.valueOf(value) : null;
    }

    public static Method findMethod(Object clazz, Object name, Object parameterTypes) throws NoSuchMethodException {
        // parameterTypes is cast to Class<?>[] and used as the exact signature; getMethod only
        // finds public methods, including inherited ones.
        return sdkFlag() >= 0 ? ((Class) clazz).getMethod((String) name, (Class<?>[]) parameterTypes) : null;
    }

    public static boolean hasNotch(Object context) {
        return ConditionFlag.value() >= 0 ? UIUtil.hasNotchAtOPPO((Context) context) : false;
    }

    public static int pxToDip(Object context, float value) {
        return BuildGateConfig.gateLevel() < 0 ? UIUtil.px2dip((Context) context, value) : 0;
    }

    public static int displayWidth(Object metrics) {
        // Accepts a gateLevel of zero, while displayHeight requires a negative one, so at zero the
        // width comes back real and the height comes back 0.
        return BuildGateConfig.gateLevel() <= 0 ? ((DisplayMetrics) metrics).widthPixels : 0;
    }

    public static int displayHeight(Object metrics) {
        return BuildGateConfig.gateLevel() < 0 ? ((DisplayMetrics) metrics).heightPixels : 0;
    }

    public static boolean isListEmpty(Object list) {
        // A disabled gate gives false, which reads as "not empty", so a caller looping until empty
        // would not stop on this result alone.
        return BuildGateConfig.gateLevel() <= 0 ? ((LinkedList) list).isEmpty() : false;
    }

    public static void setData(Object msg, Object bundle) {
        if (ConditionFlag.value() > 0) {
            ((Message) msg).setData((Bundle) bundle);
        }
    }

    public static ViewParent viewParent(Object view) {
        return BuildGateConfig.gateLevel() < 0 ? ((View) view).getParent() : null;
    }

    public static int getWhat(Object msg) {
        return RestoreHelper.helperFlag() <= 0 ? ((Message) msg).what : 0;
    }

    public static String getBundleString(Object bundle, Object key) {
        return RestoreHelper.helperFlag() <= 0 ? ((Bundle) bundle).getString((String) key) : null;
    }

    public static boolean doRestore(Object restoreUtil) {
        return sdkFlag() >= 0 ? ((RestoreUtil) restoreUtil).doRestore() : false;
    }

    public static String getSdCardDir(Object commonUtil) {
        return ConditionFlag.value() >= 0 ? ((CommonUtil) commonUtil).getDirSelfSdCard() : null;
    }

    public static boolean isTrue(Object value) {
        // A null value passed on the enabled branch throws NullPointerException during unboxing; a
        // disabled gate gives false whatever the value.
        return ConditionFlag.value() >= 0 ? ((Boolean) value).booleanValue() : false;
    }

    public static void putString(Object bundle, Object key, Object value) {
        if (sdkFlag() >= 0) {
            ((Bundle) bundle).putString((String) key, (String) value);
        }
    }

    public static void setCancelable(Object dialog, boolean cancelable) {
        if (sdkFlag() >= 0) {
            ((ProgressDialog) dialog).setCancelable(cancelable);
        }
    }

    public static String decodeString(String raw) {
        int count = 15;
        String keys1 = "";
        String keys2 = "";
        for (int i = 0; i < count; i++) {
            // keys1 ends up as the lowercase hex digits for 0 through 14, so indexOf on it turns a
            // hex character into its numeric value.
            keys1 = keys1 + Integer.toHexString(i);
            // Each step appends a random digit from 0 to 9 XORed with i, so keys2 differs between
            // calls and its length can exceed 15 when a result has two digits.
            keys2 = keys2 + ((int) (Math.random() * 10.0d) ^ i);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(raw.length() / 2);
        while (raw.length() > 0) {
            int high = keys1.indexOf(raw.charAt(-2));
            int low = keys1.indexOf(raw.charAt(-1));
            bos.write((high << 4) | low);
        }
        byte[] input = bos.toByteArray();
        // output is the same array as input, so the XOR below changes the decoded bytes in place.
        byte[] output = input;
        int inputLen = input.length;
        int keyLen = keys2.length();
        for (int i = 0; i < inputLen; i++) {
            // The key position wraps with i % keyLen; e.g. with keyLen 20, byte 25 is XORed with
            // the key char at index 5, and the char is narrowed to a byte by the cast.
            output[i] = (byte) (output[i] ^ keys2.charAt(i % keyLen));
        }
        return new String(output);
    }

    public static Integer getStartCount(Object sharedUtil) throws Exception {
        // Returns null when the ConditionFlag value is not positive, so callers must not unbox it
        // blindly.
        return ConditionFlag.value() > 0 ? ((SharedUtil) sharedUtil).getStartCount() : null;
    }

    public static Boolean getEnableVersionCompare(Object commonUtil) throws Exception {
        // Returns null when helperFlag is positive, so a caller that unboxes the result throws
        // NullPointerException in that case.
        return RestoreHelper.helperFlag() <= 0 ? ((CommonUtil) commonUtil).enableVersionCompare() : null;
    }

    public static void setRestoreFinishFlag(Object restoreUtil, boolean finished) throws Exception {
        // The argument is cast to SharedUtil, so callers must pass a SharedUtil instance for the
        // enabled branch to succeed.
        if (sdkFlag() >= 0) {
            ((SharedUtil) restoreUtil).setRestoreFlag(finished);
        }
    }

    public static Context appContext(Object context) {
        return RestoreHelper.helperFlag() <= 0 ? ((Context) context).getApplicationContext() : null;
    }

    public static String decryptString(Object src) {
        // A disabled gate gives null, so callers cannot tell a gated-off call from a null result
        // of getKllkDecryptString by the value alone.
        return sdkFlag() >= 0 ? UIUtil.getKllkDecryptString((String) src) : null;
    }

    public static int screenHeight(Object context) {
        return RestoreHelper.helperFlag() <= 0 ? UIUtil.getScreenHeightInPx((Context) context) : 0;
    }

    public static void requestPermission(Object permissionUtil, boolean show) {
        if (sdkFlag() >= 0) {
            ((PermissionsUtil) permissionUtil).request(show);
        }
    }

    public static ClassLoader activityClassLoader(Object activity) {
        return ConditionFlag.value() >= 0 ? ((Activity) activity).getClassLoader() : null;
    }

    public static void hideTitleBar(Object activity) {
        if (sdkFlag() > 0) {
            // Like packageManager, this needs sdkFlag strictly above zero, so at exactly zero the
            // title bar stays as it is.
            UIUtil.hideTopTitleBar((Activity) activity);
        }
    }

    // Gate value shared by the wrappers above.
    public static int sdkFlag() {
        // The result's sign and zero decide which wrappers run. For example, if
        // ConditionFlag.flag held 0x3bb the result would be 0, so wrappers testing ">=
        // 0" would act and those testing "> 0" would not.
        return 0x3bb ^ ConditionFlag.flag;
    }

    public static int getBundleInt(Object bundle, Object key) {
        // A disabled gate returns 0, the same value Bundle.getInt gives for a missing key, so a
        // caller cannot tell the two cases apart.
        return sdkFlag() >= 0 ? ((Bundle) bundle).getInt((String) key) : 0;
    }

    // Gate values derived from flag: flag and each constant are negative, so getLevel and getFlag
    // are positive and checkStatus is not negative.
    public static int getLevel() {
        int gate = 0xfffffa3c;
        // With flag at its initial -332 (0xfffffeb4), the XOR gives 0x488, so getLevel returns
        // 1160.
        int value = flag ^ gate;
        return value;
    }

    public static int getFlag() {
        int gate = 0xfffff6d1;
        // With flag at -332, the XOR gives 0x865, so getFlag returns 2149.
        int value = flag ^ gate;
        return value;
    }

    public static int checkStatus() {
        int gate = 0xfffffb87;
        // With flag at -332, the XOR gives 0x533, so checkStatus returns 1331.
        int value = flag ^ gate;
        return value;
    }
}
