/*
 * Builds every public string constant of the class while the class loads, by passing the shared
 * encodedData array, two numbers and a key to a decodeString or decodeShorts helper on
 * RestoreHelper, SafeCallWrapper or StatusChecker. Each field reaches the array through
 * getEncodedData, which calls StatusChecker.checkStatus and returns the array only when that
 * result is zero or more, otherwise null. Static fields initialize in textual order, so
 * encodedData must stay declared above the string fields; moved below them, getEncodedData would
 * pass null to every one of them during class initialization.
 */
package com.bz.simplesdk.restoretogame;

public class Config {
    /**
     * The number pairs passed alongside this array chain without gaps. For example, 0+3 gives 3,
     * the second argument used for dirExternalDataName, and 3+13 gives 16, the second argument for
     * dirExternalObbName. The chain continues up to 320+16 for successText.
     */
    private static final short[] encodedData = {427, 416, 423, 3301, 3320, 3316, 3301, 3314, 3310, 3297, 3308, 3295, 3300, 3297, 3316, 3297, 1029, 1048, 1044, 1029, 1042, 1038, 1025, 1036, 1087, 1039, 1026, 1026, 414, 409, 387, 402, 389, 409, 406, 411, 487, 464, 454, 449, 474, 455, 464, 481, 474, 498, 468, 472, 464, 3195, 3177, 3177, 3199, 3182, 3177, 3081, 3102, 3097, 3099, 3080, 3102, 27466, 26493, 24106, 27921, 25872, 23679, 23619, -30633, 1362, 1363, 1363, 1363, 1485, 1486, 1484, 1476, 1480, 1501, 1472, 1498, 1473, 1483, 1409, 1503, 1473, 1480, 2147, 2159, 2157, 2094, 2146, 2170, 2094, 2163, 2153, 2157, 2160, 2156, 2149, 2163, 2148, 2155, 2094, 2162, 2149, 2163, 2164, 2159, 2162, 2149, 2164, 2159, 2151, 2145, 2157, 2149, 2358, 2337, 2359, 2352, 2347, 2358, 2337, 2331, 2338, 2344, 2341, 2339, 2650, 2653, 2632, 2651, 2653, 2678, 2634, 2630, 2652, 2631, 2653, 2693, 2710, 2689, 2688, 2714, 2716, 2717, 2732, 2704, 2716, 2711, 2710, 2038, 2042, 2040, 1979, 2039, 2031, 1979, 2022, 2044, 2040, 2021, 2041, 2032, 2022, 2033, 2046, 1979, 2023, 2032, 2022, 2017, 2042, 2023, 2032, 2017, 2042, 2034, 2036, 2040, 2032, 1979, 2032, 2043, 2036, 2039, 2041, 2032, 1994, 2019, 2032, 2023, 2022, 2044, 2042, 2043, 1994, 2038, 2042, 2040, 2021, 2036, 2023, 2032, 2334, 2322, 2320, 2387, 2335, 2311, 2387, 2318, 2324, 2320, 2317, 2321, 2328, 2318, 2329, 2326, 2387, 2319, 2328, 2318, 2313, 2322, 2319, 2328, 2313, 2322, 2330, 2332, 2320, 2328, 2387, 2318, 2322, 2312, 2319, 2334, 2328, 2338, 2318, 2313, 2332, 2319, 2313, 2338, 2334, 2321, 2332, 2318, 2318, 2305, 2317, 2319, 2380, 2304, 2328, 2380, 2321, 2315, 2319, 2322, 2318, 2311, 2321, 2310, 2313, 2380, 2320, 2311, 2321, 2326, 2317, 2320, 2311, 2326, 2317, 2309, 2307, 2319, 2311, 2380, 2326, 2307, 2320, 2309, 2311, 2326, 2365, 2321, 2326, 2307, 2320, 2326, 2365, 2305, 2317, 2327, 2316, 2326, -30803, 28626, 17106, 22274, 23794, 30715, 30812, 27417, -26102, 28183, -29529, 26425, 21090, 32755, 25186, 28245, 3108, -30918, 22916, 32271, 22452, 27295, 23249, 2241, -27723, 23424, 24529, 18154, 24367, 2241, 2240, 2240, 2240};

    /**
     * Each initializer calls getEncodedData on its own, so checkStatus runs once per field,
     * eighteen times in all while the class loads.
     */
    public static final String fileSharedName = RestoreHelper.decodeString(getEncodedData(), 87, 30, 2048);
    public static final String keyRestoreFlag = SafeCallWrapper.decodeString(getEncodedData(), 117, 12, 2372);
    public static final String keyStartCount = StatusChecker.decodeShorts(getEncodedData(), 129, 11, 2601);
    public static final String keyVersionCode = RestoreHelper.decodeString(getEncodedData(), 140, 12, 2803);

    /**
     * These three names take the longest runs passed to the helpers, with lengths of 53, 49 and
     * 49.
     */
    public static final String meta_data_name_enable_version_compare = RestoreHelper.decodeString(getEncodedData(), 152, 53, 1941);
    public static final String meta_data_name_source_start_class = SafeCallWrapper.decodeString(getEncodedData(), 205, 49, 2429);
    public static final String meta_data_name_target_start_count = SafeCallWrapper.decodeString(getEncodedData(), 254, 49, 2402);
    public static final String successText = RestoreHelper.decodeString(getEncodedData(), 320, 16, 2273);
    public static final String failedText = SafeCallWrapper.decodeString(getEncodedData(), 61, 12, 1394);
    public static final String permissionTipsText = RestoreHelper.decodeString(getEncodedData(), 303, 17, 3162);

    public static final String fileBackgroundName = StatusChecker.decodeShorts(getEncodedData(), 73, 14, 1455);

    /**
     * The seven dir fields together use the pairs that cover 0 through 61, but their declaration
     * order differs from the order of those pairs.
     */
    public static final String dirBinName = StatusChecker.decodeShorts(getEncodedData(), 0, 3, 457);
    public static final String dirMainName = RestoreHelper.decodeString(getEncodedData(), 36, 13, 437);
    public static final String dirRootName = StatusChecker.decodeShorts(getEncodedData(), 49, 6, 3098);
    public static final String dirSdCardName = StatusChecker.decodeShorts(getEncodedData(), 55, 6, 3194);
    public static final String dirInternalName = StatusChecker.decodeShorts(getEncodedData(), 28, 8, 503);
    public static final String dirExternalDataName = SafeCallWrapper.decodeString(getEncodedData(), 3, 13, 3200);
    public static final String dirExternalObbName = StatusChecker.decodeShorts(getEncodedData(), 16, 12, 1120);

    /**
     * Returns the array itself rather than a copy, so a caller that writes into it changes what
     * every later call sees.
     */
    public static short[] getEncodedData() {
        return StatusChecker.checkStatus() >= 0 ? encodedData : null;
    }
}
