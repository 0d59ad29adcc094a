/*
 * Finds and loads the SDK's native libraries and classes, and hands each loaded library and class
 * to LibUpdateClient through reflection. updateAndLoad first checks whether VrFramework can be
 * resolved by the app's own class loader. If it can, it loads the .so files straight from the
 * app's native library directory. Otherwise update() extracts sdklibs.json from the server
 * package's APK and compares it with the local copy, re-extracting the listed files into the
 * private "SdkLibs" directory when needed. loadLibs then loads every listed .so from that
 * directory and finally the dex classes. mLibPath is the directory shared by every step, and
 * mApkPath must be set by update() before unzipApk can read anything.
 */
package com.huawei.hvr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.huawei.vrframework.VrMonitor;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loader of the SDK libraries<br>
 * <br>
 * Implementation logic :<br>
 * 1.Detect whether the SDK classes are packaged in the application itself (full app); if so, load the so files from the
 * application's native library directory and return directly<br>
 * 2.Otherwise get the server's base.apk file path from PackageManager by the server package name and parse the sdklibs.json file
 * in the assets directory of that apk<br>
 * 3.Compare the server-side sdklibs.json with the one in the SDK data file directory, and re-copy the so, dex and json files from the
 * server-side base.apk to the SDK data file directory if confirming that it needs to be updated<br>
 * 4.Call the parent class's 'loadSo' method, 'loadClass' method to load the so and class files one by one (the file path is obtained by
 * concatenating the SDK data file path with the file name)<br>
 */
public class LibUpdate {

    /**本地.json文件名*/
    public static final String JSON_NAME = "sdklibs.json";

    private static final String LOG_TAG = "LibUpdate";

    /**
     * The first name decides full-app mode; the other four are optional and are registered at the
     * matching HVR_*_CLASS_INDEX slot when found.
     */
    private static final String FRAMEWORK_CLASS_NAME = "com.huawei.vrframework.VrFramework";
    private static final String SYSTEM_CLIENT_CLASS_NAME = "com.huawei.vrframework.VrSystemClient";
    private static final String CONTROLLER_CLASS_NAME = "com.huawei.vrframework.VrControllerManager";
    private static final String HELMET_EXT_CLASS_NAME = "com.huawei.vrframework.VrHelmetExt";
    private static final String SPORT_DEVICE_CLASS_NAME = "com.huawei.hwvrexternaldevice.sports.VrSportsDeviceServices";

    /**
     * Slot numbers passed to LibUpdateClient.loadClass; LibUpdateServer uses the same constants,
     * and in dex mode the order of the json "classes" array must follow them.
     */
    public static final int HVR_FRAMEWORK_CLASS_INDEX = 0;
    public static final int HVR_SYSTEM_CLIENT_CLASS_INDEX = 1;
    public static final int HVR_CONTROLLER_CLASS_INDEX = 2;
    public static final int HVR_HELMET_EXT_CLASS_INDEX = 3;
    public static final int HVR_SPORT_DEVICE_CLASS_INDEX = 4;

    private static final String PARENT_CLASS_NAME = "com.huawei.hvr.LibUpdateClient";

    private static final String LIB_PACKAGE_NAME="com.huawei.hvrsdkserverapp";

    private Context mContext = null;

    private String mApkPath = null;
    /**
     * Starts as the private "SdkLibs" directory; full-app mode replaces it with the native library
     * directory so that gSdkLibpath points where the libraries really are.
     */
    private String mLibPath = null;
    private String mSrcLibPath = null;

    /**
     * Decides which ABI folder unzipApk takes .so entries from: "arm64-v8a" when true,
     * "armeabi-v7a" otherwise.
     */
    private  boolean mIs64Bit = false;

    private  int minVersion = Integer.MAX_VALUE;

    /**
     * 构造方法
     * @param context ：context
     */
    public  LibUpdate(Context context) {
        mContext = context;
        // getDir creates the directory if it does not exist, so later extraction never has to
        // create it.
        mLibPath = mContext.getDir("SdkLibs", Context.MODE_PRIVATE).getAbsolutePath();
        mSrcLibPath = mContext.getApplicationInfo().nativeLibraryDir;
        mIs64Bit = is64Bit();

        //启动VrMonitor，传入上下文
        VrMonitor.getInstance().setAppActivty(context);
        VrMonitor.getInstance().start();
    }
	
    /**
     * The boolean from update() is ignored, so even when the server APK or its json can't be read,
     * loadLibs still tries whatever an earlier run left in mLibPath.
     */
    public boolean updateAndLoad() {

        if (runFullAppLoad()) {
            Log.i(LOG_TAG, "full app,no need update");
            return true;
        }

        update();

        return loadLibs();
    }

    private void loadLibInFullApp(String name){
        // The result of callParentLoadSo is ignored here, so a library that fails to load does not
        // stop the rest of the full-app sequence.
        callParentLoadSo(mSrcLibPath + "/lib" + name + ".so");
    }

    /**
     * Returns false only when VrFramework is missing; once it is found this path always returns
     * true, whether or not any library loads.
     */
    private boolean runFullAppLoad() {
        Class<?> frameWorkClass = null;
        Class<?> systemClientClass = null;
        Class<?> controllerClass = null;
        Class<?> vrHelmetExtClass = null;
        Class<?> vrSportsDeviceClass = null;
        try {
            frameWorkClass = mContext.getClassLoader().loadClass(FRAMEWORK_CLASS_NAME);
            Log.i(LOG_TAG, "full app");
        } catch (ClassNotFoundException e) {
            Log.i(LOG_TAG, "common app");
            return false;
        }
        if (frameWorkClass == null) {
            Log.e(LOG_TAG, "frameworkClass is null");
            return false;
        }

        // All four lookups share one try, so the first missing class leaves it and every later one
        // null; e.g. a missing VrControllerManager also skips the helmet and sports classes.
        try {
            systemClientClass = mContext.getClassLoader().loadClass(SYSTEM_CLIENT_CLASS_NAME);
            controllerClass = mContext.getClassLoader().loadClass(CONTROLLER_CLASS_NAME);
            vrHelmetExtClass = mContext.getClassLoader().loadClass(HELMET_EXT_CLASS_NAME);
            vrSportsDeviceClass = mContext.getClassLoader().loadClass(SPORT_DEVICE_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            Log.i(LOG_TAG, "this app maybe compile with vrsdk 2.0, so ignore this exception");
        }

        Log.i(LOG_TAG, "loadLibInFullApp begin");


        // The presence of libHVRSDKServerApp.so in the app's native directory selects the
        // nine-library sequence that includes the server side; otherwise the five-library set
        // starting with libc++ is used. The order of the calls is kept as listed.
        File myIpcServerFile = new File(mSrcLibPath + "/libHVRSDKServerApp.so");
        if (myIpcServerFile.exists()) {
            Log.i(LOG_TAG, "load native ipc begin");
            loadLibInFullApp("ipcclient");
            loadLibInFullApp("gnustl_shared");
            loadLibInFullApp("vrsdk");
            loadLibInFullApp("vrunityplugin");
            loadLibInFullApp("WalleDev");
            loadLibInFullApp("MobileSensor");
            loadLibInFullApp("WalleAlg");
            loadLibInFullApp("ipcserver");
            loadLibInFullApp("HVRSDKServerApp");
        } else {
            Log.i(LOG_TAG, "load binder ipc begin");
            loadLibInFullApp("c++");
            loadLibInFullApp("ipcclient");
            loadLibInFullApp("gnustl_shared");
            loadLibInFullApp("vrsdk");
            loadLibInFullApp("vrunityplugin");
        }

        Log.i(LOG_TAG, "setclass begin");

        callParentSetClass(HVR_FRAMEWORK_CLASS_INDEX, frameWorkClass);
        if (systemClientClass != null) {
            callParentSetClass(HVR_SYSTEM_CLIENT_CLASS_INDEX, systemClientClass);
        }
        if (controllerClass != null) {
            callParentSetClass(HVR_CONTROLLER_CLASS_INDEX, controllerClass);
        }
        if (vrHelmetExtClass != null) {
            callParentSetClass(HVR_HELMET_EXT_CLASS_INDEX, vrHelmetExtClass);
        }
        if (vrSportsDeviceClass != null) {
            callParentSetClass(HVR_SPORT_DEVICE_CLASS_INDEX, vrSportsDeviceClass);
        }
        // Must come before setSdkLibpath, which writes mLibPath plus "/" into
        // VrFramework.gSdkLibpath.
        mLibPath = mSrcLibPath;
        setSdkLibpath(frameWorkClass);
        return true;
    }

    /**
     * Runs when not in full-app mode: it locates the server APK, extracts its json to the cache
     * directory and copies files into mLibPath only when isNeedUpdate says so; false means nothing
     * was checked or copied.
     */
    private boolean update() {

        mApkPath = getAppPath(LIB_PACKAGE_NAME);

        if(mApkPath == null)
        {
            Log.e(LOG_TAG, "can't find apk");
            return false;
        }
        Log.i(LOG_TAG, "get apkpath :" + mApkPath);

        // Extraction errors are only logged inside unzipApk, so a failure shows up here as
        // loadJson returning false on a missing or stale cache file.
        unzipApk(JSON_NAME, mContext.getCacheDir().getAbsolutePath());

        LibInfo newInfo = new LibInfo();
        if (!newInfo.loadJson(mContext.getCacheDir().getAbsolutePath() + "/" + JSON_NAME)) {
            Log.e(LOG_TAG, "can't load json");
            return false;
        }
        Log.i(LOG_TAG, "new info [ " + newInfo.toString() + "]");
        if (isNeedUpdate(newInfo)) {
            Log.i(LOG_TAG, "need Update,is64Bit:"+mIs64Bit);
            //需要更新则复制lib和json文件到数据文件路径下
            copyLibs(newInfo);
            Log.i(LOG_TAG, "copyLibs ok");
        } else {
            Log.i(LOG_TAG, "don't need Update");
        }
        return true;
    }

    /**
     * Checks that every listed library and the dex name exist in mLibPath; only existence is
     * tested, not size or content.
     */
    private boolean isFileComplete(LibInfo sInfo) {
        String[] sLibs = sInfo.getLibs();
        for (String name : sLibs) {
            File file = new File(mLibPath + "/" + name);
            if (!file.exists()) {
                Log.e(LOG_TAG, name + " not exist");
                return false;
            }
        }
        File file = new File(mLibPath + "/" + sInfo.getDex());
        if (!file.exists()) {
            Log.e(LOG_TAG, sInfo.getDex() + " not exist");
            return false;
        }
        return true;
    }

    /**
     * Decision order: an unreadable local json, a server version of 0, or a missing local file
     * each force an update; otherwise the server version must be strictly greater. For example,
     * local 3 and server 4 gives true, while local 3 and server 3 gives false unless a file is
     * missing.
     */
    private boolean isNeedUpdate(LibInfo newInfo) {
        LibInfo oldInfo = new LibInfo();


        if (!oldInfo.loadJson(mLibPath + "/" + JSON_NAME)) {
            return true;
        }

        Log.i(LOG_TAG, "current info [ " + oldInfo.toString() + "]");
        if (newInfo.getVersion() == 0) {
            Log.i(LOG_TAG, "version = 0, force update!");
            return true;
        }

        if (!isFileComplete(oldInfo)) {
            Log.i(LOG_TAG, "FileComplete check fail, need update!");
            return true;
        }

        return newInfo.getVersion() > oldInfo.getVersion();
    }

    /**
     * Each file is deleted before extraction, so a failed extraction leaves it absent rather than
     * stale. The json is written after the libraries but before the dex. If the dex then fails,
     * the next isFileComplete check finds it missing and forces another copy.
     */
    private void copyLibs(LibInfo sInfo) {
       String[] libs = sInfo.getLibs();
       for(String name : libs)
       {
           new File(mLibPath + "/" + name).delete();
           unzipApk(name, mLibPath);
       }

       new File(mLibPath + "/" + JSON_NAME).delete();
       unzipApk(JSON_NAME, mLibPath);

       if(sInfo.haveDex()) {
           new File(mLibPath + "/" + sInfo.getDex()).delete();
           unzipApk(sInfo.getDex(), mLibPath);
       }

    }

    /**
     * Returns true with nothing to do when the json names no dex; otherwise a missing dex file or
     * any class that fails to load returns false.
     */
    private boolean loadJarAndClass(LibInfo sInfo) {
        if (!sInfo.haveDex()) {
            Log.i(LOG_TAG, "do not have dex");
            return true;
        }

        String dexPath = mLibPath  + "/" + sInfo.getDex();
        File file = new File(dexPath);
        if(!file.exists())
        {
            Log.e(LOG_TAG, "can not find dex");
            return false;
        }

        // Optimized dex output goes to the cache directory, and the app's class loader is the
        // parent, so classes already in the app resolve there first.
        DexClassLoader classLoader = new DexClassLoader(
                mLibPath + "/" + sInfo.getDex(),
                mContext.getCacheDir().getAbsolutePath(),
                null,
                mContext.getClassLoader());
        Log.i(LOG_TAG, "load dex ok");
        for (int i = 0; i < sInfo.getClasses().length; i++) {
            try {
                Class<?> iClass = classLoader.loadClass(sInfo.getClasses()[i]);
                // The array position i is used directly as the LibUpdateClient slot, so the first
                // class goes to slot 0 (HVR_FRAMEWORK_CLASS_INDEX) and so on.
                callParentSetClass(i, iClass);
                Log.i(LOG_TAG, "load class " + sInfo.getClasses()[i] + " in index " + i + " ok");
                if (iClass.getName().equals(FRAMEWORK_CLASS_NAME)) {
                    Log.i(LOG_TAG, "setSdkLibpath");
                    setSdkLibpath(iClass);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "load class " + sInfo.getClasses()[i] + " fail");
                e.printStackTrace();
                // Stops at the first failure, so classes later in the array are never registered.
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the static field gSdkLibpath, so null is passed as the target; the value always ends
     * with "/". Failures are only logged, and the caller's result is not affected.
     */
    private void setSdkLibpath(Class<?> frameWorkClass) {
        Field field = null;
        try {
            field = frameWorkClass.getDeclaredField("gSdkLibpath");
            field.setAccessible(true);
            field.set(null, mLibPath + "/");
            Log.i(LOG_TAG, "set gSdkLibpath ok");
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "set gSdkLibpath fail");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "set gSdkLibpath fail");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "set gSdkLibpath fail");
            e.printStackTrace();
        }
    }

    /**
     * Reads the list from the local json in mLibPath, not the cached server copy, so it loads what
     * is actually on disk; any failed .so stops loading and the dex is never reached.
     */
    private boolean loadLibs() {

        Log.i(LOG_TAG, "loadLibs start");
        LibInfo info = new LibInfo();
        if (!info.loadJson(mLibPath + "/" + JSON_NAME)) {
            Log.e(LOG_TAG, "loadlib fail,json parse fail");
            return false;
        }

        for (String name : info.getLibs()) {
            String path = mLibPath + "/" + name;
            try {
                if (callParentLoadSo(path)) {
                    Log.i(LOG_TAG, "load " + name + " ok");
                } else {
                    Log.e(LOG_TAG, "load " + name + " fail");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "load " + path + " fail");
                return false;
            }
        }
        Log.i(LOG_TAG, "loadLibs over");

        return loadJarAndClass(info);
    }

    /**
     * LibUpdateClient is looked up by name on every call, and loadSo is invoked as a static
     * method; any exception, including one thrown inside loadSo, turns into false.
     */
    private boolean callParentLoadSo(String path)
    {
        boolean ret = true;
        try {
            Class<?> clientHelper = Class.forName(PARENT_CLASS_NAME);
            java.lang.reflect.Method method = clientHelper.getMethod("loadSo", new Class[] { String.class });
            method.invoke(null, new Object[] { path });
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same reflective lookup as callParentLoadSo, but errors are only printed and the caller can't
     * tell whether the class was registered.
     */
    private void callParentSetClass(int index , Object clz)
    {
        try {
            Class<?> clientHelper = Class.forName(PARENT_CLASS_NAME);
            java.lang.reflect.Method method = clientHelper.getMethod("loadClass", new Class[] { int.class , Object.class});
            method.invoke(null, new Object[] { index, clz });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sourceDir of the matching package is its APK path; when the package isn't in the installed
     * list, the fixed directory guess below is tried.
     */
    private String getAppPath(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_SIGNATURES);
        String path = null;
        for (ApplicationInfo info : list) {
            if (info.packageName.equals(packageName)) {
                path = info.sourceDir;
                break;
            }
        }

        if(path == null){
            Log.w(LOG_TAG, "can not find " + packageName + ",try another way");
            path = getAppPathBack(packageName);
        }

        return path;
    }

    /**
     * Tries /data/app/<package>-0/base.apk through -4 in order and returns the first that exists,
     * or null after five misses.
     */
    private String getAppPathBack(String packageName)
    {
        for(int i = 0; i < 5; i ++)
        {
            String path = "/data/app/" + packageName + "-" + i ;
            path = path + "/base.apk";
            File file = new File(path);
            if(file.exists())
                return path ;
        }
        return null;
    }

    /**
     * Rejects any name containing the given fragment by throwing; unzipApk passes "../".
     */
    private static void validateFileName(String fileName, String forbiddenPart) {
        if (fileName.contains(forbiddenPart)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * Resolves the name under targetDir to its canonical form and throws unless that form still
     * begins with the canonical targetDir.
     */
    private static  String sanitizeFileName(String fileName, String targetDir) throws IOException {
        String file = new File(targetDir, fileName).getCanonicalPath();
        if (!file.startsWith(new File(targetDir).getCanonicalPath())) {
            throw new IllegalStateException("File is outside extraction target directory.");
        } else {
            return file;
        }
    }

    /**
     * Scans every entry of the APK at mApkPath and writes each match to dir/key, so the output
     * takes the key's name whatever folder the entry was in. A rejected or failing entry is logged
     * and the scan moves on to the next one. A later matching entry overwrites an earlier one.
     */
    private void unzipApk(String key, String dir){
        try (FileInputStream fis = new FileInputStream(mApkPath);
                BufferedInputStream bis = new BufferedInputStream(fis);
                ZipInputStream zis = new ZipInputStream(bis)) {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    validateFileName(ze.getName(), "../");
                    String fileName = sanitizeFileName(ze.getName(), ".");
                    // A key ending in ".so" must also come from the ABI folder chosen by mIs64Bit;
                    // any other key must sit under "assets/". For example,
                    // "lib/arm64-v8a/libvrsdk.so" matches key "libvrsdk.so" only on a 64-bit
                    // runtime.
                    boolean matches =  fileName.endsWith(key);
                    if (key.endsWith(".so")) {
                        matches = matches && fileName.contains("/" + (mIs64Bit ? "arm64-v8a" : "armeabi-v7a") + "/");
                    } else {
                        matches = matches && fileName.contains("assets/");
                    }
                    if (matches) {
                        byte[] buffer = new byte[1024 * 4];
                        int count;
                        String path = dir + "/" + key;
                        validateFileName(path, "../");
                        sanitizeFileName(path, ".");
                        try (FileOutputStream fos = new FileOutputStream(new File(path));
                                BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
                            // Reading from the ZipInputStream returns -1 at the end of the current
                            // entry, so only this entry's bytes are copied.
                            while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                                bos.write(buffer, 0, count);
                            }
                            bos.flush();
                        } catch (IOException e) {
                            // A partly written file is removed, so that the next update finds it
                            // missing and copies it again.
                            new File(path).delete();
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks dalvik.system.VMRuntime through reflection whether the current runtime is 64-bit; any
     * missing class or method, a non-Boolean result or any Throwable gives false, which selects
     * "armeabi-v7a".
     */
    private  boolean is64Bit() {
        try {
            Class<?> vmClazz = Class.forName("dalvik.system.VMRuntime");
            if (vmClazz == null) {
                return false;
            }
            java.lang.reflect.Method getRuntime = vmClazz.getDeclaredMethod("getRuntime"); //$NON-NLS-1$
            if (getRuntime == null) {
                return false;
            }
            Object vmRuntime = getRuntime.invoke(null);
            if (vmRuntime == null) {
                return false;
            }
            java.lang.reflect.Method is64Bit = vmClazz.getDeclaredMethod("is64Bit"); //$NON-NLS-1$
            if (is64Bit == null) {
                return false;
            }
            Object result = is64Bit.invoke(vmRuntime);
            if (result instanceof Boolean) {
                return (Boolean) result;
            } else {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
