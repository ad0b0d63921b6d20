/*
 * Answers questions about user save archives bundled inside the installed package file, reads
 * settings from the app's manifest metadata, builds directory paths, and launches activities. The
 * archive list is computed once by scanning the package's zip entries and cached in a field, which
 * the five has*Archive checks share. Every string those methods need comes from one shared short
 * table through decodeString calls; the first two numbers in each call pick consecutive slices of
 * it. The static accessors return the instance's state or results only when their gate check
 * passes and null otherwise, so callers must allow for null.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtil {

    /**
     * Used both for package lookups and, in startActivity, as the Activity that launches; callers
     * must pass an Activity when they intend to call startActivity.
     */
    private final Context context;
    /**
     * Cache of zip entry names found by findUesrArchives; null means not yet loaded. An empty list
     * is cached as well, so a package with no archives is scanned only once.
     */
    private LinkedList<String> uesrArchives = null;

    public CommonUtil(Context context) {
        this.context = context;
    }

    /**
     * Loads the cache on first use, then reports whether it holds at least one entry. If
     * getUesrArchives yields null because of its gate, the scan runs again on each call.
     */
    public boolean hasUserArchive() {
        if (getUesrArchives(this) == null) uesrArchives = loadUesrArchives(this);
        return !StatusChecker.isListEmpty(getUesrArchives(this));
    }

    /**
     * Each of the four location checks below loads the cache if needed, then scans it for any
     * entry that starts with that location's directory prefix, stopping at the first match. A hit
     * means at least one archive belongs under that location.
     */
    public boolean hasSdCardArchive() {
        if (getUesrArchives(this) == null) uesrArchives = loadUesrArchives(this);
        Iterator iterator = StringHelper.iterator(getUesrArchives(this));
        while (StringHelper.hasNext(iterator)) {
            String filePath = (String) StringHelper.next(iterator);
            if (RestoreHelper.startsWith(filePath, StatusChecker.getSdCardDir(this)))
                return true;
        }
        return false;
    }

    /**
     * Same scan as hasSdCardArchive, but compared against the internal directory prefix.
     */
    public boolean hasInternalArchive() {
        if (getUesrArchives(this) == null) uesrArchives = loadUesrArchives(this);
        Iterator iterator = StringHelper.iterator(getUesrArchives(this));
        while (StringHelper.hasNext(iterator)) {
            String filePath = (String) StringHelper.next(iterator);
            if (RestoreHelper.startsWith(filePath, SafeCallWrapper.getSelfInternalDir(this)))
                return true;
        }
        return false;
    }

    /**
     * Same scan, compared against the external obb directory prefix.
     */
    public boolean hasExternalObbArchive() {
        if (getUesrArchives(this) == null) uesrArchives = loadUesrArchives(this);
        Iterator iterator = StringHelper.iterator(getUesrArchives(this));
        while (StringHelper.hasNext(iterator)) {
            String filePath = (String) StringHelper.next(iterator);
            if (RestoreHelper.startsWith(filePath, StatusChecker.getSelfExternalObbDir(this)))
                return true;
        }
        return false;
    }

    /**
     * Same scan, compared against the external data directory prefix.
     */
    public boolean hasExternalDataArchive() {
        if (getUesrArchives(this) == null) uesrArchives = loadUesrArchives(this);
        Iterator iterator = StringHelper.iterator(getUesrArchives(this));
        while (StringHelper.hasNext(iterator)) {
            String filePath = (String) StringHelper.next(iterator);
            if (RestoreHelper.startsWith(filePath, RestoreHelper.getSelfExternalDataDir(this)))
                return true;
        }
        return false;
    }

    // Collects the archive entries of the installed package that lie below one of the archive dirs
    private LinkedList<String> findUesrArchives() {
        LinkedList<String> uesrArchivesNameList = new LinkedList<>();
        try {
            // The running app's own package file is opened as a zip, so archives are read straight
            // from the installed package.
            String packagePath = RestoreHelper.getPackageCodePath(getContext(this));
            ZipFile zipFile = new ZipFile(packagePath);
            Enumeration<?> zipEntrys = StringHelper.entries(zipFile);
            String dirExternalData = RestoreHelper.getSelfExternalDataDir(this);
            String dirExternalObb = StatusChecker.getSelfExternalObbDir(this);
            String dirInternal = SafeCallWrapper.getSelfInternalDir(this);
            String dirSdCard = StatusChecker.getSdCardDir(this);
            while (StringHelper.hasMoreElements(zipEntrys)) {
                ZipEntry zipEntry = (ZipEntry) StatusChecker.nextEntry(zipEntrys);
                String zipEntryName = RestoreHelper.getEntryName(zipEntry);
                // An entry whose name equals a prefix exactly is the directory entry itself and is
                // skipped, so only entries below it are collected.
                if (StringHelper.isEqual(zipEntryName, dirExternalData)
                        || StringHelper.isEqual(zipEntryName, dirExternalObb)
                        || StringHelper.isEqual(zipEntryName, dirInternal)
                        || StringHelper.isEqual(zipEntryName, dirSdCard)) {
                    continue;
                }
                // These four checks are independent, not else-if: if one prefix starts with
                // another, an entry under both is added once per matching prefix. For example,
                // with prefixes "a/" and "a/b/", the entry "a/b/f" would appear twice.
                if (RestoreHelper.startsWith(zipEntryName, dirExternalData)) {
                    SafeCallWrapper.addToList(uesrArchivesNameList, zipEntryName);
                }
                if (RestoreHelper.startsWith(zipEntryName, dirExternalObb)) {
                    SafeCallWrapper.addToList(uesrArchivesNameList, zipEntryName);
                }
                if (RestoreHelper.startsWith(zipEntryName, dirInternal)) {
                    SafeCallWrapper.addToList(uesrArchivesNameList, zipEntryName);
                }
                if (RestoreHelper.startsWith(zipEntryName, dirSdCard)) {
                    SafeCallWrapper.addToList(uesrArchivesNameList, zipEntryName);
                }
            }
            StatusChecker.closeZip(zipFile);
        } catch (Exception e) {
            // On any failure a decoded message and the exception are logged, and the entries
            // collected before the failure are still returned.
            StringHelper.log(SafeCallWrapper.getStdOut(),
                    RestoreHelper.decodeString(getEncodedShorts(), 0, 14, 3080));
            StatusChecker.logError(e);
        }
        return uesrArchivesNameList;
    }

    /**
     * The three metadata getters return null when the manifest has no metadata bundle; otherwise
     * each reads one key decoded from the table and converts the value to its type.
     */
    public Integer getTargetStartCount() throws Exception {
        Bundle metaData = readMetaData(this);
        return metaData != null ? GuardedCallDispatcher.toInteger(StringHelper.getMetaObject(metaData, RestoreHelper.decodeString(getEncodedShorts(), 207, 49, 2425))) : null;
    }

    public Boolean enableVersionCompare() throws Exception {
        Bundle metaData = readMetaData(this);
        return metaData != null ? RestoreHelper.toBoolean(StringHelper.getMetaValue(metaData, SafeCallWrapper.decodeString(getEncodedShorts(), 14, 53, 2020))) : null;
    }

    public String getSourceStartClass() throws Exception {
        Bundle metaData = readMetaData(this);
        return metaData != null ? StatusChecker.getBundleString(metaData, RestoreHelper.decodeString(getEncodedShorts(), 158, 49, 1413)) : null;
    }

    /**
     * Joins two decoded segments with the separator and normalizes the result; unlike the
     * getDirSelf* paths below, it does not start from the base directory.
     */
    public String getDirSelfMain() {
        return SafeCallWrapper.normalizePath(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.decodeString(getEncodedShorts(), 103, 6, 1234)), SafeCallWrapper.separator()), RestoreHelper.decodeString(getEncodedShorts(), 109, 13, 450)));
    }

    /**
     * Joins three decoded segments with two separators, then normalizes the path.
     */
    public String getFileSelfBackground() {
        return SafeCallWrapper.normalizePath(StringHelper.append(StringHelper.append(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), SafeCallWrapper.decodeString(getEncodedShorts(), 128, 13, 2636)), SafeCallWrapper.separator()), SafeCallWrapper.decodeString(getEncodedShorts(), 141, 3, 2223)), SafeCallWrapper.separator()), SafeCallWrapper.decodeString(getEncodedShorts(), 144, 14, 1271)));
    }

    /**
     * The following getters all join the base directory, a separator and one decoded name, then
     * normalize the path; only the decoded name differs.
     */
    public String getDirSelfSdCard() {
        return SafeCallWrapper.normalizePath(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.getBaseDir(this)), SafeCallWrapper.separator()), SafeCallWrapper.decodeString(getEncodedShorts(), 122, 6, 2261)));
    }

    public String getDirSelfInternal() {
        return SafeCallWrapper.normalizePath(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.getBaseDir(this)), SafeCallWrapper.separator()), RestoreHelper.decodeString(getEncodedShorts(), 95, 8, 2325)));
    }

    public String getDirSelfExternalObb() {
        return SafeCallWrapper.normalizePath(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.getBaseDir(this)), SafeCallWrapper.separator()), RestoreHelper.decodeString(getEncodedShorts(), 83, 12, 1021)));
    }

    public String getDirSelfExternalData() {
        return SafeCallWrapper.normalizePath(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.getBaseDir(this)), SafeCallWrapper.separator()), RestoreHelper.decodeString(getEncodedShorts(), 70, 13, 2654)));
    }

    public String getDirBin() {
        return SafeCallWrapper.normalizePath(StringHelper.append(StringHelper.append(StringHelper.append(new StringBuilder(), RestoreHelper.getBaseDir(this)), SafeCallWrapper.separator()), RestoreHelper.decodeString(getEncodedShorts(), 67, 3, 2719)));
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags and converts its version code to an
     * Integer.
     */
    public Integer getVersionCode() throws Exception {
        PackageInfo packageInfo = RestoreHelper.getPackageInfo(StatusChecker.packageManager(getContext(this)), SafeCallWrapper.getPackageName(getContext(this)), 0);
        return GuardedCallDispatcher.toInteger(RestoreHelper.extractVersionCode(packageInfo));
    }

    private Bundle getMetaData() throws Exception {
        PackageManager packageManager = StatusChecker.packageManager(getContext(this));
        // Without GET_META_DATA, metaData on the returned ApplicationInfo is not filled in.
        return RestoreHelper.getAppMetaData(RestoreHelper.getApplicationInfo(packageManager, SafeCallWrapper.getPackageName(getContext(this)), PackageManager.GET_META_DATA));
    }

    public void startActivity(String className) throws Exception {
        // The stored context is cast to Activity, so calling this with a non-Activity context
        // throws ClassCastException.
        Activity activity = (Activity) getContext(this);
        Intent intent = new Intent();
        // The target class is resolved inside this app's own package, and an action and category
        // decoded from the table are added to the intent.
        RestoreHelper.setClassName(intent, StatusChecker.packageName(activity), className);
        SafeCallWrapper.setAction(intent, RestoreHelper.decodeString(getEncodedShorts(), 286, 26, 3087));
        SafeCallWrapper.addCategory(intent, RestoreHelper.decodeString(getEncodedShorts(), 312, 32, 2512));
        // FLAG_ACTIVITY_NEW_TASK starts the activity in a new task rather than on top of the
        // caller's back stack.
        SafeCallWrapper.setFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        StringHelper.startActivity(activity, intent);
    }

    // Encoded string table
    public static short[] getEncodedShorts() {
        // Every decodeString call in this class goes through this method, so when the gate fails
        // the decoders receive null instead of the table.
        return SafeCallWrapper.gateValue() >= 0 ? encodedShorts : null;
    }

    /**
     * Static entry to findUesrArchives; returns null instead of scanning when the gate is not
     * positive.
     */
    public static LinkedList loadUesrArchives(Object o) {
        return GuardedCallDispatcher.gateValue() > 0 ? ((CommonUtil) o).findUesrArchives() : null;
    }

    public static LinkedList getUesrArchives(Object o) {
        return BuildGateConfig.gateValue() < 0 ? ((CommonUtil) o).uesrArchives : null;
    }

    public static Context getContext(Object o) {
        return GuardedCallDispatcher.gateValue() >= 0 ? ((CommonUtil) o).context : null;
    }

    /**
     * getMetaData declares Exception, so any Throwable is passed through rethrow$ and reaches
     * callers unchanged, without being wrapped.
     */
    public static Bundle readMetaData(Object o) {
        try {
            return SafeCallWrapper.gateValue() >= 0 ? ((CommonUtil) o).getMetaData() : null;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Because T is erased, the cast is unchecked and the original Throwable, checked or not, is
     * thrown as is; the RuntimeException return type only lets callers write "throw
     * rethrow$(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Shared source for all decodeString calls; the slices used by this class are consecutive
     * ranges of this array.
     */
    private static final short[] encodedShorts = {27629, 28278, 31008, 28223, 22352, 25707, 27023, 17150, 24095, -31648, 3122,
            3112, 21258, 21040, 1927, 1931, 1929, 1994, 1926, 1950, 1994, 1943, 1933, 1929, 1940, 1928, 1921, 1943,
            1920, 1935, 1994, 1942, 1921, 1943, 1936, 1931, 1942, 1921, 1936, 1931, 1923, 1925, 1929, 1921, 1994, 1921,
            1930, 1925, 1926, 1928, 1921, 1979, 1938, 1921, 1942, 1943, 1933, 1931, 1930, 1979, 1927, 1931, 1929, 1940,
            1925, 1942, 1921, 2813, 2806, 2801, 2619, 2598, 2602, 2619, 2604, 2608, 2623, 2610, 2561, 2618, 2623, 2602,
            2623, 920, 901, 905, 920, 911, 915, 924, 913, 930, 914, 927, 927, 2428, 2427, 2401, 2416, 2407, 2427, 2420,
            2425, 1203, 1185, 1185, 1207, 1190, 1185, 400, 423, 433, 438, 429, 432, 423, 406, 429, 389, 419, 431, 423,
            2214, 2225, 2230, 2228, 2215, 2225, 2590, 2601, 2623, 2616, 2595, 2622, 2601, 2584, 2595, 2571, 2605, 2593,
            2601, 2253, 2246, 2241, 1173, 1174, 1172, 1180, 1168, 1157, 1176, 1154, 1177, 1171, 1241, 1159, 1177, 1168,
            1510, 1514, 1512, 1451, 1511, 1535, 1451, 1526, 1516, 1512, 1525, 1513, 1504, 1526, 1505, 1518, 1451, 1527,
            1504, 1526, 1521, 1514, 1527, 1504, 1521, 1514, 1506, 1508, 1512, 1504, 1451, 1526, 1514, 1520, 1527, 1510,
            1504, 1498, 1526, 1521, 1508, 1527, 1521, 1498, 1510, 1513, 1508, 1526, 1526, 2330, 2326, 2324, 2391, 2331,
            2307, 2391, 2314, 2320, 2324, 2313, 2325, 2332, 2314, 2333, 2322, 2391, 2315, 2332, 2314, 2317, 2326, 2315,
            2332, 2317, 2326, 2334, 2328, 2324, 2332, 2391, 2317, 2328, 2315, 2334, 2332, 2317, 2342, 2314, 2317, 2328,
            2315, 2317, 2342, 2330, 2326, 2316, 2327, 2317, 527, 515, 520, 521, 517, 514, 523, 578, 578, 578, 1898,
            1894, 1901, 1900, 1888, 1895, 1902, 1831, 1831, 1831, 1441, 1453, 1446, 1447, 1451, 1452, 1445, 1516, 1516,
            1516, 3182, 3169, 3179, 3197, 3168, 3174, 3179, 3105, 3174, 3169, 3195, 3178, 3169, 3195, 3105, 3182, 3180,
            3195, 3174, 3168, 3169, 3105, 3138, 3150, 3142, 3137, 2481, 2494, 2484, 2466, 2495, 2489, 2484, 2558, 2489,
            2494, 2468, 2485, 2494, 2468, 2558, 2483, 2481, 2468, 2485, 2487, 2495, 2466, 2473, 2558, 2460, 2449, 2437,
            2462, 2451, 2456, 2453, 2434};

}
