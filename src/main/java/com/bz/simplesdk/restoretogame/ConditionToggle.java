package com.bz.simplesdk.restoretogame;

// Gate value read by the RestoreHelper wrappers.
public class ConditionToggle {

    public static int seed = 0x25e;

    public static int value() {
        int gate = 0xfffff8d3;
        // The constant has its sign bit set, so the value is negative while seed is non-negative.
        int value = seed ^ gate;
        return value;
    }
}
