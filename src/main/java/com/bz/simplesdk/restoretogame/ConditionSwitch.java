package com.bz.simplesdk.restoretogame;

// Gate value read by the RestoreHelper wrappers.
public class ConditionSwitch {

    public static int seed = 0x1a7;

    public static int value() {
        int gate = 0x2c9;
        // 0x1a7 ^ 0x2c9 = 0x36e (878), so the "> 0" and ">= 0" checks pass.
        int value = seed ^ gate;
        return value;
    }
}
