package com.bz.simplesdk.restoretogame;

// Gate values and the Integer wrapper; both gates are positive while seed is non-negative.
public class GuardedCallDispatcher {

    public static int seed = 0x1f6;

    public static int gateValue() {
        int gate = 0x0c9;
        int value = seed ^ gate;
        return value;
    }

    public static int guardValue() {
        int gate = 0x35a;
        int value = seed ^ gate;
        return value;
    }

    public static Integer toInteger(Object self) {
        // Meta-data values arrive as Integer and a boxed versionCode is one already.
        return gateValue() > 0 ? (Integer) self : null;
    }
}
