package com.bz.simplesdk.restoretogame;

// Gate value read by the StatusChecker wrappers; StatusChecker.sdkFlag reads the flag too.
public class ConditionFlag {

    public static int flag = 0x16d;

    public static int value() {
        int gate = 0x2a4;
        // 0x16d ^ 0x2a4 = 0x3c9 (969), so the "> 0" and ">= 0" checks pass.
        int value = flag ^ gate;
        return value;
    }
}
