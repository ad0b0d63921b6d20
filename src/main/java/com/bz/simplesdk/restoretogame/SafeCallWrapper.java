/*
 * Routes calls on Android and Java objects through static forwarders, most of which first read a
 * gate value from this class or from BuildGateConfig, GuardedCallDispatcher or RestoreHelper, then
 * cast their Object arguments and make the real call. When a check fails, the forwarder skips the
 * call and returns null, 0 or false, so callers cannot tell a skipped call from a real result with
 * that value. This class's own gate methods derive their results from the shared static seed, so
 * changing seed changes which forwarders run. The two decodeString overloads turn encoded input
 * into strings by XOR.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// Static forwarders: each call runs only when the gate value it reads passes its check.
public class SafeCallWrapper {

    // Rebuilds a string by XOR-ing a slice of shorts with the key.
    public static String decodeString(short[] v, int s, int len, int key) {
        // Reads len shorts starting at index s, so s + len must not exceed v.length or the loop
        // throws ArrayIndexOutOfBoundsException. With key 5, the short 0x44 gives 0x44 ^ 5 = 0x41,
        // the char 'A'. Only the low 16 bits of each XOR survive the cast to char.
        char[] ch = new char[len];
        for (int i = 0; i < len; i++) {
            ch[i] = (char) (v[s + i] ^ key);
        }
        return new String(ch);
    }

    public static Intent setFlags(Object self, int param0) {
        // Callers that chain on the returned Intent must expect null when this check fails.
        if (BuildGateConfig.gateValue() < 0) {
            return ((Intent) self).setFlags(param0);
        }
        return null;
    }
    public static Intent setAction(Object self, Object param0) {
        if (GuardedCallDispatcher.gateValue() >= 0) {
            return ((Intent) self).setAction((String) param0);
        }
        return null;
    }
    public static int getRequestSettingsCode(Object self) {
        // Reads the REQUEST_SETTINGS_ACTION field through the cast instance. The fallback 0 is
        // indistinguishable from a real request code of 0.
        if (RestoreHelper.gateValue() < 0) {
            return ((PermissionsUtil) self).REQUEST_SETTINGS_ACTION;
        }
        return 0;
    }
    public static boolean isGranted(Object self) {
        if (GuardedCallDispatcher.gateValue() >= 0) {
            return ((RestoreUtil) self).checkPermission();
        }
        return false;
    }

    public static void tipsPermission(Object self) {
        if (RestoreHelper.gateValue() < 0) {
            ((RestoreUtil) self).tipsPermission();
        }
    }

    public static void hideBottomUIMenu(Object self) {
        if (GuardedCallDispatcher.gateValue() >= 0) {
            UIUtil.hideBottomUIMenu((Activity) self);
        }
    }

    public static int getRealHeight(Object self) {
        if (RestoreHelper.gateValue() < 0) {
            return UIUtil.getRealHeight((Context) self);
        }
        return 0;
    }

    public static int getIntValue(Object self, Object param0) {
        if (RestoreHelper.gateValue() < 0) {
            // The argument order differs from the wrapper's: self is the String passed first and
            // param0 is the Activity passed second to UIUtil.getInt.
            return UIUtil.getInt((String) (self), (Activity) param0);
        }
        return 0;
    }

    public static int getResourceId(Object self, Object param0, Object param1, Object param2) {
        // This check uses <= 0, so a gate value of exactly zero also lets the lookup run.
        if (RestoreHelper.gateValue() <= 0) {
            return ((Resources) self).getIdentifier((String) param0, (String) param1, (String) param2);
        }
        return 0;
    }

    public static SharedPreferences.Editor putBoolean(Object self, Object param0, boolean param1) {
        if (BuildGateConfig.gateValue() < 0) {
            // Nothing is stored yet; applyEdits must later be called on the same editor to commit
            // the value.
            return ((SharedPreferences.Editor) self).putBoolean((String) param0, param1);
        }
        return null;
    }

    public static void setTitle(Object self, Object param0) {
        if (gateValue() >= 0) {
            ((ProgressDialog) self).setTitle((CharSequence) param0);
        }
    }

    public static void setProgressMax(Object self, int param0) {
        if (gateValue() >= 0) {
            ((ProgressDialog) self).setMax(param0);
        }
    }

    public static File getExternalFilesDir(Object self, Object param0) {
        if (RestoreHelper.gateValue() < 0) {
            return ((Context) self).getExternalFilesDir((String) param0);
        }
        return null;
    }

    public static String getAbsolutePath(Object self) {
        if (BuildGateConfig.gateValue() < 0) {
            return ((File) self).getAbsolutePath();
        }
        return null;
    }

    public static String getSelfInternalDir(Object self) {
        if (BuildGateConfig.gateValue() <= 0) {
            return ((CommonUtil) self).getDirSelfInternal();
        }
        return null;
    }

    public static boolean mkdirs(Object self) {
        if (RestoreHelper.gateValue() < 0) {
            return ((File) self).mkdirs();
        }
        return false;
    }

    public static int getTargetSdk(Object self) {
        if (GuardedCallDispatcher.gateValue() > 0) {
            return ((ApplicationInfo) self).targetSdkVersion;
        }
        return 0;
    }

    public static boolean isAlreadyRestored(Object self) throws Exception {
        if (RestoreHelper.gateValue() <= 0) {
            return ((RestoreUtil) self).isRestoreFinish();
        }
        return false;
    }

    public static boolean sendDelayed(Object self, int param0, long param1) {
        // False can mean either that the gate blocked the send or that Handler could not enqueue
        // the message. param1 is the delay in milliseconds.
        if (BuildGateConfig.gateValue() < 0) {
            return ((Handler) self).sendEmptyMessageDelayed(param0, param1);
        }
        return false;
    }

    public static boolean hasArchive(Object self) {
        if (RestoreHelper.gateValue() <= 0) {
            return ((CommonUtil) self).hasUserArchive();
        }
        return false;
    }

    public static void finishRestore(Object self) throws Exception {
        if (GuardedCallDispatcher.gateValue() > 0) {
            ((RestoreUtil) self).setRestoreFinish();
        }
    }

    public static Integer getSaveVersionCode(Object self) throws Exception {
        if (GuardedCallDispatcher.gateValue() >= 0) {
            // The boxed Integer lets a skipped call yield null rather than 0. Unboxing the result
            // into an int without a null check throws NullPointerException.
            return ((SharedUtil) self).getVersionCode();
        }
        return null;
    }

    public static void saveVersionCode(Object self, int param0) throws Exception {
        if (gateValue() >= 0) {
            ((SharedUtil) self).setVersionCode(param0);
        }
    }

    public static boolean requestWindowFeature(Object self, int param0) {
        if (gateValue() > 0) {
            return ((Activity) self).requestWindowFeature(param0);
        }
        return false;
    }

    public static PrintStream getStdOut() {
        // Callers printing through the result need a null check, since this returns null when the
        // gate blocks it.
        if (BuildGateConfig.gateValue() <= 0) {
            return System.out;
        }
        return null;
    }

    public static boolean isEmpty(Object self) {
        if (BuildGateConfig.gateValue() < 0) {
            return TextUtils.isEmpty((CharSequence) self);
        }
        return false;
    }

    public static String getPackageName(Object self) {
        if (gateValue() > 0) {
            return ((Context) self).getPackageName();
        }
        return null;
    }

    public static boolean isMiui() {
        if (GuardedCallDispatcher.gateValue() > 0) {
            return UIUtil.isMiui();
        }
        return false;
    }

    public static int getDimensionPixelSize(Object self, int param0) {
        if (RestoreHelper.gateValue() <= 0) {
            return ((Resources) self).getDimensionPixelSize(param0);
        }
        return 0;
    }

    public static Display getDefaultDisplay(Object self) {
        if (GuardedCallDispatcher.gateValue() >= 0) {
            return ((WindowManager) self).getDefaultDisplay();
        }
        return null;
    }

    public static Uri parseUri(Object param0) {
        if (GuardedCallDispatcher.gateValue() > 0) {
            return Uri.parse((String) param0);
        }
        return null;
    }

    public static Drawable loadDrawable(Object self, Object param0) {
        if (GuardedCallDispatcher.gateValue() > 0) {
            // param0 is only the source name given to the Drawable; the bytes come from the stream
            // in self.
            return Drawable.createFromStream((InputStream) self, (String) param0);
        }
        return null;
    }

    public static void closeStream(Object self) throws IOException {
        // When the gate blocks the call, the stream is left open.
        if (RestoreHelper.gateValue() <= 0) {
            ((FileOutputStream) self).close();
        }
    }

    public static String getFilePath(Object self) {
        if (GuardedCallDispatcher.gateValue() >= 0) {
            return ((File) self).getPath();
        }
        return null;
    }

    public static DisplayCutout getDisplayCutout(Object self) {
        if (GuardedCallDispatcher.gateValue() > 0) {
            // Needs API level 28. It also returns null when the screen has no cutout, so null does
            // not by itself show that the gate failed.
            return ((WindowInsets) self).getDisplayCutout();
        }
        return null;
    }

    public static void setBackgroundDrawable(Object self, Object param0) {
        if (gateValue() >= 0) {
            ((RelativeLayout) self).setBackground((Drawable) param0);
        }
    }

    public static int length(Object self) {
        if (GuardedCallDispatcher.gateValue() > 0) {
            // A result of 0 comes both from an empty string and from a blocked call.
            return ((String) self).length();
        }
        return 0;
    }

    public static String toStr(Object self) {
        if (GuardedCallDispatcher.gateValue() > 0) {
            return ((StringBuilder) self).toString();
        }
        return null;
    }

    public static void tipsSuccess(Object self) {
        if (gateValue() > 0) {
            ((RestoreUtil) self).tipsSuccess();
        }
    }

    public static int read(Object self, Object param0) throws IOException {
        if (gateValue() > 0) {
            // Normally returns the byte count, or -1 at end of stream. A 0 here can also mean the
            // gate skipped the read.
            return ((InputStream) self).read((byte[]) param0);
        }
        return 0;
    }

    public static void write(Object self, Object param0, int param1, int param2) throws IOException {
        // param1 is the offset into the array and param2 the number of bytes to write.
        if (BuildGateConfig.gateValue() <= 0) {
            ((FileOutputStream) self).write((byte[]) param0, param1, param2);
        }
    }

    /**
     * Shared input to the four gate methods below, each of which XORs it with its own constant.
     * With 0x3da, gateValue() yields 0x3da ^ 0x2ef = 0x135 (309), which is positive, so checks
     * written as gateValue() >= 0 or > 0 pass.
     */
    public static int seed = 0x3da;
    public static int gateValue() {
        int gate = 0x2ef;
        int value = seed ^ gate;
        return value;
    }
    public static int getDepth() {
        int gate = 0x1b4;
        int value = seed ^ gate;
        return value;
    }
    public static int getFlag() {
        int gate = 0x0e6;
        int value = seed ^ gate;
        return value;
    }
    public static int guardValue() {
        int gate = 0x27d;
        int value = seed ^ gate;
        return value;
    }
    public static String canonicalPath(Object self) throws IOException {
        // Resolves "." and ".." parts and links against the file system. Relative input is taken
        // from the current working directory, so "a/./b/../c" becomes the absolute path of "a/c".
        if (gateValue() > 0) {
            return new File((String) self).getCanonicalPath();
        }
        return null;
    }
    public static String normalizePath(Object self) {
        // self must be a StringBuilder, because toStr casts it. The result also depends on the
        // gates inside toStr and separator, not only on the gate checked here.
        if (gateValue() > 0) {
            // Repeated separators, as in "a//b", are made one.
            return toStr(self).replaceAll("/{2,}", separator());
        }
        return null;
    }
    public static InputStream getInputStream(Object self, Object param0) throws IOException {
        if (GuardedCallDispatcher.gateValue() >= 0) {
            return ((ZipFile) self).getInputStream((ZipEntry) param0);
        }
        return null;
    }
    public static boolean addToList(Object self, Object param0) {
        if (gateValue() >= 0) {
            // The list is raw, so any element type is accepted. LinkedList.add returns true, so
            // false here comes only from a blocked gate.
            return ((LinkedList) self).add(param0);
        }
        return false;
    }

    /**
     * The one forwarder with no gate. self must be non-null, or the call throws
     * NullPointerException.
     */
    public static int hashCodeOf(Object self) {
        return self.hashCode();
    }

    public static String separator() {
        if (RestoreHelper.gateValue() <= 0) {
            // On Android this is "/".
            return File.separator;
        }
        return null;
    }

    public static void putInt(Object self, Object param0, int param1) {
        if (RestoreHelper.gateValue() < 0) {
            ((Bundle) self).putInt((String) param0, param1);
        }
    }

    public static void applyEdits(Object self) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        if (gateValue() >= 0) {
            ((SharedPreferences.Editor) self).apply();
        }
    }

    public static Intent addCategory(Object self, Object param0) {
        if (gateValue() >= 0) {
            return ((Intent) self).addCategory((String) param0);
        }
        return null;
    }

    public static boolean pathMatches(Object self, Object param0) {
        if (RestoreHelper.gateValue() <= 0) {
            // A plain substring test, not a pattern: "/a/b/c" with "b/c" returns true.
            return ((String) self).contains((CharSequence) param0);
        }
        return false;
    }

    public static WindowInsets getRootWindowInsets(Object self) {
        if (gateValue() >= 0) {
            return ((View) self).getRootWindowInsets();
        }
        return null;
    }

    public static boolean isExternalManager() {
        if (RestoreHelper.gateValue() <= 0) {
            // Environment.isExternalStorageManager exists only from API level 30.
            return Environment.isExternalStorageManager();
        }
        return false;
    }

    public static Intent setData(Object self, Object param0) {
        if (gateValue() > 0) {
            return ((Intent) self).setData((Uri) param0);
        }
        return null;
    }

    public static boolean hasNotchScreen(Object self) {
        if (GuardedCallDispatcher.gateValue() > 0) {
            // Delegates the whole check to UIUtil with the Activity cast from self.
            return UIUtil.hasNotchScreen((Activity) self);
        }
        return false;
    }


    // Parses the hex input into bytes and XORs them with a randomly built key string.
    public static String decodeString(String originStr){
        int pos=0;
        String src1="",src2="";
        // src1 becomes the hex digit text of 0 through 14, and its indexes give each digit's value
        // below. src2 appends the decimal text of a random digit XOR i at each step, so both its
        // contents and its length can change between calls.
        for(Integer i=0;i<15;i++){
            src1+=Integer.toHexString(i);
            src2+=(((int)(Math.random()*10))^i);
        }
        ByteArrayOutputStream out=new ByteArrayOutputStream(originStr.length()/2);
        for(int i=0;i<originStr.length();i+=2){
            // Each pair of characters becomes one byte, with the high nibble from the first: "4a"
            // gives 4 << 4 | 10 = 74. originStr needs even length, or charAt(i + 1) throws
            // StringIndexOutOfBoundsException.
            out.write(src1.indexOf(originStr.charAt(i))<<4|src1.indexOf(originStr.charAt(i+1)));
        }
        byte[] bytes=out.toByteArray();
        String front="a";
        while(front.length()>0){
            front="";
            if("".length()==0){
                front="a";
            }
        }
        int len=front.length();
        int len2=src2.length();
        // Applies the XOR to the first len bytes, cycling through the characters of src2 with i %
        // len2.
        for(int i=0;i<len;i++){
            bytes[i]^=src2.charAt(i%len2);
        }
        for(;pos<bytes.length;pos="".length()+1){}
        // The bytes are turned into text with the platform default charset, which on Android is
        // UTF-8.
        return new String(bytes);
    }
}
