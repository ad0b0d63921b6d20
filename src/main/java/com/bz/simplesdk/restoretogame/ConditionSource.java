package com.bz.simplesdk.restoretogame;

// Gate value read by the RestoreHelper wrappers; RestoreHelper.sdkFlag reads the seed too.
public class ConditionSource {

    public static int seed = 0x0b4;

    public static int value() {
        int gate = 0x3e1;
        // 0x0b4 ^ 0x3e1 = 0x355 (853), so the "> 0" and ">= 0" checks pass.
        int value = seed ^ gate;
        return value;
    }
}
