/*
 * Stand-in for the ROM's PowerManagerEx: records each temporary brightness it is given.
 */
package com.huawei.android.os;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class PowerManagerEx {
    private static final List<String> sSettings = new ArrayList<>();

    public static synchronized void setTemporaryScreenBrightnessSetting(int brightness) throws RemoteException {
        sSettings.add("manual:" + brightness);
    }

    public static synchronized void setTemporaryScreenAutoBrightnessSetting(int brightness) throws RemoteException {
        sSettings.add("auto:" + brightness);
    }

    // Host side: "manual:N" and "auto:N" in the order given.
    public static synchronized List<String> getSettings() {
        return new ArrayList<>(sSettings);
    }
}
