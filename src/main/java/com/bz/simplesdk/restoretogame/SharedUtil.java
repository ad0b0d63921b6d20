/*
 * Wraps one private SharedPreferences file that holds a restore flag, a version code and a start
 * count. Each setter gets an editor, puts one value and commits it through
 * SafeCallWrapper.applyEdits, and each getter reads with a default. The file name and keys are
 * decoded on every call from slices of encodedStrings, which is returned only while
 * BuildGateConfig.getGate() is negative.
 */
package com.bz.simplesdk.restoretogame;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {
    private final SharedPreferences preferences;
    public SharedUtil(Context context) {
        // The file name is the first 30 entries of encodedStrings.
        preferences = RestoreHelper.getSharedPreferences(context, SafeCallWrapper.decodeString(getEncodedStrings(), 0, 30, 1554), Context.MODE_PRIVATE);
    }

    public void setRestoreFlag(boolean flag) throws Exception {
        SharedPreferences.Editor editor = RestoreHelper.getEditor(getPreferences(this));
        SafeCallWrapper.applyEdits(SafeCallWrapper.putBoolean(editor, RestoreHelper.decodeString(getEncodedStrings(), 65, 12, 602), flag));
    }

    public boolean getRestoreFlag() throws Exception {
        // Defaults to false, so a file without the key reads as not restored.
        return StringHelper.getBoolPref(getPreferences(this), RestoreHelper.decodeString(getEncodedStrings(), 30, 12, 1901), false);
    }

    public void setVersionCode(int versionCode) throws Exception {
        SharedPreferences.Editor editor = RestoreHelper.getEditor(getPreferences(this));
        SafeCallWrapper.applyEdits(RestoreHelper.putInt(editor, RestoreHelper.decodeString(getEncodedStrings(), 88, 12, 1903), versionCode));
    }

    public Integer getVersionCode() throws Exception {
        // -1 serves as the missing-value default, so an absent key and a stored -1 both return
        // null.
        int v = RestoreHelper.getIntPref(getPreferences(this), SafeCallWrapper.decodeString(getEncodedStrings(), 53, 12, 1978), -1);

        if (v == -1) {
            return null;
        }

        return StatusChecker.boxValue(v);
    }

    public void setStartCount(int startCount) throws Exception {
        SharedPreferences.Editor editor = RestoreHelper.getEditor(getPreferences(this));
        SafeCallWrapper.applyEdits(RestoreHelper.putInt(editor, RestoreHelper.decodeString(getEncodedStrings(), 77, 11, 1614), startCount));
    }

    public Integer getStartCount() throws Exception {
        String key = SafeCallWrapper.decodeString(getEncodedStrings(), 42, 11, 2364);

        // An absent key reads as 0, so counting starts from zero.
        int result = RestoreHelper.getIntPref(getPreferences(this), key, 0);

        return StatusChecker.boxValue(result);
    }

    // Encoded string data used for the preference file name and keys
    private static final short[] encodedStrings = new short[] { 1649, 1661, 1663, 1596, 1648, 1640, 1596, 1633, 1659, 1663, 1634, 1662, 1655, 1633, 1654, 1657, 1596, 1632, 1655, 1633, 1638, 1661, 1632, 1655, 1638, 1661, 1653, 1651, 1663, 1655, 1823, 1800, 1822, 1817, 1794, 1823, 1800, 1842, 1803, 1793, 1804, 1802, 2383, 2376, 2397, 2382, 2376, 2403, 2399, 2387, 2377, 2386, 2376, 1996, 2015, 1992, 1993, 2003, 2005, 2004, 2021, 2009, 2005, 2014, 2015, 552, 575, 553, 558, 565, 552, 575, 517, 572, 566, 571, 573, 1597, 1594, 1583, 1596, 1594, 1553, 1581, 1569, 1595, 1568, 1594, 1817, 1802, 1821, 1820, 1798, 1792, 1793, 1840, 1804, 1792, 1803, 1802 };

    public static short[] getEncodedStrings() {
        if (BuildGateConfig.getGate() < 0) {
            return encodedStrings;
        }
        return null;
    }

    public static SharedPreferences getPreferences(Object obj) {
        int state = RestoreHelper.getState();
        // Returns the preferences only when RestoreHelper.getState() is negative; otherwise null
        // is passed to the editor and read helpers.
        if (state < 0) return ((SharedUtil)obj).preferences;
        return null;
    }
}
