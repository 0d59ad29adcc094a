/*
 * Stand-in for the native SDK's process holder (not in this project): records each onDestroy
 * call the framework makes when the app exits.
 */
package com.huawei.hvr;

public class HvrProcessHolder {
    private static int sDestroyCount = 0;

    public static synchronized void onDestroy() {
        sDestroyCount++;
    }

    public static synchronized int getDestroyCount() {
        return sDestroyCount;
    }
}
