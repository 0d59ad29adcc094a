/*
 * Stand-in for the ROM's "vr_system" service manager (android.vrsystem, not in the SDK). It keeps
 * the registered listeners, the VR mode flag, a contact table and the helmet brightness, and lets
 * the host deliver the ROM's callbacks to the listeners.
 */
package android.vrsystem;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IVRSystemServiceManager {
    private final List<IVRListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> mContacts = new HashMap<>();
    private volatile boolean mVRMode;
    private int mHelmetBrightness = 5;
    private int mExpandRegistrations = 0;

    public IVRSystemServiceManager(boolean vrMode) {
        mVRMode = vrMode;
    }

    public void registerVRListener(Context context, IVRListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerExpandListener(Context context, IVRListener listener) {
        mExpandRegistrations++;
        registerVRListener(context, listener);
    }

    public void unregisterVRListener(Context context, IVRListener listener) {
        mListeners.remove(listener);
    }

    public String getContactName(Context context, String number) {
        return mContacts.get(number);
    }

    public boolean isVRMode() {
        return mVRMode;
    }

    public int getHelmetBrightness(Context context) {
        return mHelmetBrightness;
    }

    public void setHelmetBrightness(Context context, int value) {
        mHelmetBrightness = value;
    }

    // Host side

    public void setVRMode(boolean vrMode) {
        mVRMode = vrMode;
    }

    public void addContact(String number, String name) {
        mContacts.put(number, name);
    }

    public List<IVRListener> getListeners() {
        return new ArrayList<>(mListeners);
    }

    public int getExpandRegistrations() {
        return mExpandRegistrations;
    }

    /**
     * Sends onCallback(func, args) to every registered listener, as the ROM does for its newer
     * callbacks.
     */
    public void callback(String func, Object... args) throws RemoteException {
        for (IVRListener listener : mListeners) {
            listener.onCallback(func, new ArrayList<>(Arrays.asList(args)));
        }
    }

    /**
     * Sends onModeChanged to every registered listener after setting the flag.
     */
    public void changeMode(boolean vrMode) throws RemoteException {
        mVRMode = vrMode;
        for (IVRListener listener : mListeners) {
            listener.onModeChanged(vrMode);
        }
    }
}
