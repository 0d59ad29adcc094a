/*
 * Stand-in for the host class of the VR app's native SDK (not in this project). It loads the
 * libraries it is given, keeps the SDK classes at their indices and records every event the
 * framework raises, for the host example and the tests to read.
 */
package com.huawei.hvr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibUpdateClient {
    private static final List<String> sLoadedLibs = new ArrayList<>();
    private static final Map<Integer, Object> sClasses = new HashMap<>();
    private static final List<long[]> sEvents = new ArrayList<>();

    /**
     * System.load; a failure reaches the caller.
     */
    public static void loadSo(String path) {
        System.load(path);
        synchronized (sLoadedLibs) {
            sLoadedLibs.add(path);
        }
    }

    public static void loadClass(int index, Object clz) {
        synchronized (sClasses) {
            sClasses.put(index, clz);
        }
    }

    public static void NotifyEvent(int event, long arg, long hi) {
        synchronized (sEvents) {
            sEvents.add(new long[] {event, arg, hi});
            sEvents.notifyAll();
        }
    }

    // Host side

    public static List<String> getLoadedLibs() {
        synchronized (sLoadedLibs) {
            return new ArrayList<>(sLoadedLibs);
        }
    }

    public static Object getLoadedClass(int index) {
        synchronized (sClasses) {
            return sClasses.get(index);
        }
    }

    /**
     * Each event as {event, arg, hi}, in the order raised.
     */
    public static List<long[]> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    /**
     * Waits up to timeoutMs for an event with this code and gives the first one, or null.
     */
    public static long[] waitForEvent(int event, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (sEvents) {
            while (true) {
                for (long[] e : sEvents) {
                    if (e[0] == event) {
                        return e;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                sEvents.wait(left);
            }
        }
    }

    public static void clear() {
        synchronized (sLoadedLibs) {
            sLoadedLibs.clear();
        }
        synchronized (sClasses) {
            sClasses.clear();
        }
        synchronized (sEvents) {
            sEvents.clear();
        }
    }
}
