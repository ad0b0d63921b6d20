package com.bz.simplesdk.restoretogame;

// Gate values: each constant has its sign bit set, so every value is negative while seed is
// non-negative.
public class BuildGateConfig {

    public static int seed = 0x2d3;

    public static int getGate() {
        int gate = 0xfffffa61;
        int value = seed ^ gate;
        return value;
    }

    public static int gateValue() {
        int gate = 0xfffff7c4;
        int value = seed ^ gate;
        return value;
    }

    public static int getFlag() {
        int gate = 0xfffffd1a;
        int value = seed ^ gate;
        return value;
    }

    public static int gateLevel() {
        int gate = 0xfffff9b8;
        int value = seed ^ gate;
        return value;
    }

    public static int guardValue() {
        int gate = 0xfffffe05;
        int value = seed ^ gate;
        return value;
    }
}
