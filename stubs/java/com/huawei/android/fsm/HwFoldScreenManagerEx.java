/*
 * Stand-in for the ROM's fold screen manager: whether the phone folds, its display mode and the
 * listeners told when the host changes that mode.
 */
package com.huawei.android.fsm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HwFoldScreenManagerEx {
    private static final List<FoldDisplayModeListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile boolean sFoldable = false;
    private static volatile int sDisplayMode = 0;

    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }

    public static boolean isFoldable() {
        return sFoldable;
    }

    public static int getDisplayMode() {
        return sDisplayMode;
    }

    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
        sListeners.add(listener);
    }

    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        sListeners.remove(listener);
    }

    // Host side

    public static void setFoldable(boolean foldable) {
        sFoldable = foldable;
    }

    public static void setDisplayMode(int displayMode) {
        sDisplayMode = displayMode;
        for (FoldDisplayModeListener listener : sListeners) {
            listener.onScreenDisplayModeChange(displayMode);
        }
    }
}
