package com.huawei.vrframework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Presentation;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.hardware.hivrar.IHivrarService;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.vr.IVrServiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings(value = {"deprecation", "unchecked"})
public class VrFramework {
	public final static String TAG = "VrFramework";
	private static final String LIB_UPDATE_CLASS_NAME = "com.huawei.hvr.LibUpdateClient";
    // Several codes are not single bits (0x401 to 0x406, 0x1002, 0x200001 and others). Treat them
    // as distinct values, not as flags to OR together.
    public static final int JAVA_NOTIFY_EVENT_SET_VSYNC = 0;
    public static final int JAVA_NOTIFY_EVENT_GLASS_STATE = 0x00000001;
    public static final int JAVA_NOTIFY_EVENT_CHARGE_STATE = 0x00000002;
    public static final int JAVA_NOTIFY_EVENT_NETWORK_STATE = 0x00000004;
    public static final int JAVA_NOTIFY_EVENT_VOLUME_INFO = 0x00000008;
    public static final int JAVA_NOTIFY_EVENT_BATTERY_INFO = 0x00000010;
    public static final int JAVA_NOTIFY_EVENT_WIFI_INFO = 0x00000020;
    public static final int JAVA_NOTIFY_EVENT_CELLULAR_INFO = 0x00000040;
    public static final int JAVA_NOTIFY_EVENT_THERMAL_WARNING = 0x00000080;
    public static final int JAVA_NOTIFY_EVENT_NEW_SMS = 0x00000100;
    public static final int JAVA_NOTIFY_EVENT_LOWPOWER_INFO = 0x00000200;
    public static final int JAVA_NOTIFY_EVENT_HELMET_LOWPOWER = 0x00000800;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER = 0x00000400;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_SHUTDOWN = 0x00000401;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_THIRTY = 0x00000402;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_TWENTY = 0x00000403;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_TEN = 0x00000404;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_FIVE = 0x00000405;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_ONE = 0x00000406;
    public static final int JAVA_NOTIFY_EVENT_SYSTEM_ACTIVITY_INFO = 0x00004000;
    public static final int JAVA_NOTIFY_EVENT_CONTROLLER_CONNECTED = 0x00001000;
    public static final int JAVA_NOTIFY_EVENT_CONTROLLER_DISCONNECTED = 0x00002000;
    public static final int JAVA_NOTIFY_EVENT_RIGHT_CONTROLLER_CONNECTED = 0x00001002;
    public static final int JAVA_NOTIFY_EVENT_RIGHT_CONTROLLER_DISCONNECTED = 0x00002002;
    public static final int JAVA_NOTIFY_EVENT_LEFT_CONTROLLER_CONNECTED = 0x00001003;
    public static final int JAVA_NOTIFY_EVENT_LEFT_CONTROLLER_DISCONNECTED = 0x00002003;
    public static final int JAVA_NOTIFY_EVENT_THIRD_PARTY_CTRL_CONNECTED = 0x40000001;
    public static final int JAVA_NOTIFY_EVENT_USE_DEFAULT_CTRL_RESET_CENTER = 0x40000002;
    public static final int JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS = 0x00200000;
    public static final int JAVA_NOTIFY_EVENT_SCREEN_POWER_ON = 0x00200001;
    public static final int JAVA_NOTIFY_EVENT_SCREEN_POWER_OFF = 0x00200002;
    public static final int JAVA_NOTIFY_EVENT_SWITCH_TO_CONTROLLER = 0x00200003;
    public static final int JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD = 0x00020000;
    public static final int JAVA_NOTIFY_EVENT_SET_INITIAL_PARAMS = 0x00010000;
    public static final int JAVA_NOTIFY_EVENT_DP_LINK_BAD = 0x00080000;
    public static final int JAVA_NOTIFY_EVENT_HELMET_HOT = 0x00040000;
    public static final int JAVA_NOTIFY_EVENT_MISS_INTERACTIVE_FUN = 0x00400000;
    public static final int JAVA_NOTIFY_EVENT_LANGUAGE_CHANGED = 0x01000000;
    public static final int JAVA_NOTIFY_EVENT_GENERAL_MESSAGE = 0x00008000;
    public static final int JAVA_NOTIFY_EVENT_VOLUME_CHANGED = 0x00800000;
    public static final int JAVA_NOTIFY_EVENT_OTHER_NOTIFICATION = 0x40000000;

    // This counts loop passes in deinit, not milliseconds.
    private static final int mExitTimeoutCount = 100;
    public static String gSdkLibpath = null;
    private static volatile boolean mActivityExiting = false;
	private static Activity mAppActivity = null;
	private static Method mNotifyEventMethod = null;
	private static DifferentDisplay differentDisplay = null;
	private static boolean mWifiDisplayIdCreated = false;
	private static boolean mWifiDisPlayProximityChanged = false;
	private static SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("DifferentDisplay", " SurfaceHolder destroy");
		}
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("DifferentDisplay", " SurfaceHolder create");
			// The virtual-display thread is signalled only once the surface exists, so
			// getVirtualDisplaySurface returns a usable surface by then.
			notifyEventReflect(JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD, 0, 0);
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	};

	public static synchronized boolean init(Activity activity) {
		Log.i(TAG, "VrFramework init");
		boolean ret = true;
		if (activity == null) {
			Log.e(TAG, "App activity is null");
			ret = false;
		} else {
			mAppActivity = activity;
			// A presentation from an earlier activity is dismissed before the wifi display is
			// looked up again. getWifiDisplayId creates the new one asynchronously on the UI
			// thread, so differentDisplay may still be null on return.
			if(differentDisplay != null) {
				differentDisplay.dismiss();
				differentDisplay = null;
			}
			VrDisplay.getWifiDisplayId();
			// This makes the next VrDisplay.startVsync skip recreating the presentation that was
			// just requested.
			mWifiDisplayIdCreated = true;
		}

		return ret;
	}

	public static synchronized boolean deinit() {
		Log.i(TAG, "VrFramework deinit");
		boolean ret = false;
		if(differentDisplay != null) {
			differentDisplay.dismiss();
			differentDisplay = null;
		}

		int timeOut = 0;
		// The wait is bounded by pass count, not time. The loop has no sleep, and after more than
		// 100 passes it returns false with mAppActivity still set. finishCurrentActivity sets the
		// flag, and its UI-thread runnable clears it.
		while (mActivityExiting) {
			Log.i(TAG, "Wait for activity exiting");
			timeOut++;
			if (timeOut > mExitTimeoutCount) {
				Log.e(TAG, "Wait for exiting timeout");
				return ret;
			}
		}

		mAppActivity = null;

		VrMonitor.getInstance().stop();

		ret = true;

		return ret;
	}

	public static Object getSystemClass() {
		return System.class;
	}

	public static Object getProcessClass() {
		return Process.class;
	}

	public static Object getMediaClass() {
		return Media.class;
	}

	public static Object getVrDisplayClass() {
		return VrDisplay.class;
	}

	public static Object getApplicationClass() {
        return Application.class;
    }

    public static Object getAudioClass() {
        return Audio.class;
    }

    public static Object getTemperatureClass() {
        return TemperatureReceiver.class;
    }

	public static Object getLocalRendererClass(){
		return LocalRenderer.class;
	}

	public static void setUpdateClientClass(Object value) {
		if (mNotifyEventMethod != null) {
			return;
		}
		try {
			// The first NotifyEvent found is kept. This call is ignored once a method is cached.
			// The target must be a static method taking (int, long, long), because it is invoked
			// with a null receiver.
			mNotifyEventMethod = ((Class) value).getMethod("NotifyEvent", int.class, long.class, long.class);
			if (mNotifyEventMethod != null) {
				Log.i(TAG, "Find method NotifyEvent OK");
			}
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "NotifyEvent IllegalArgumentException");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.i(TAG, "NotifyEvent NoSuchMethodException");
			e.printStackTrace();
		}
	}

	public static void notifyEventReflect(int event, long timeStamp, long refLatency) {
		try {
			// Lazy fallback when setUpdateClientClass was never called. On any reflection failure
			// the event is dropped after logging, and the lookup is retried on the next event.
			if (mNotifyEventMethod == null) {
				mNotifyEventMethod = Class.forName(LIB_UPDATE_CLASS_NAME).getMethod("NotifyEvent", int.class,
						long.class, long.class);
				if (mNotifyEventMethod != null) {
					Log.i(TAG, "Find method NotifyEvent OK");
				}
			}
			mNotifyEventMethod.invoke(null, event, timeStamp, refLatency);
		} catch (IllegalAccessException e) {
			Log.i(TAG, "NotifyEvent IllegalAccessException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "NotifyEvent IllegalArgumentException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.i(TAG, "NotifyEvent InvocationTargetException");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "NotifyEvent ClassNotFoundException");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.i(TAG, "NotifyEvent NoSuchMethodException");
			e.printStackTrace();
		}
	}

	public static boolean isNoloAvailable() {
		boolean isNoloEnabled = false;
		String isNoloEnabledString = "";

		if (mAppActivity == null) {
			Log.e(TAG, "App activity is null");
		} else {
			Map<String, String> resultParam = VrParamsRequester.getInstance().queryVrStartTime();
			if(resultParam != null) {
				// If the key repeats, the last entry wins. Only the exact text "true" enables it.
				for (Map.Entry<String, String> entry : resultParam.entrySet()) {
					if (entry.getKey().equals("is_nolo_available")) {
						isNoloEnabledString = entry.getValue();
					}
				}
			}

			if (isNoloEnabledString.equals("true")) {
				isNoloEnabled = true;
				Log.i(TAG, "isNoloAvailable:" + isNoloEnabledString);
			}
		}
		return  isNoloEnabled;
	}

	public static boolean getWifiDisPlayProximityChangedStatus() {
        return mWifiDisPlayProximityChanged;
    }

    public static void setWifiDisPlayProximityChangedStatus(boolean status) {
        mWifiDisPlayProximityChanged = status;
    }

	public static Surface getVirtualDisplaySurface(){
	  return differentDisplay != null ? differentDisplay.getSurface() : null;
	}

	public static class System {
		private static final String SYSTEM_ACTIVITY_INTENT = "com.android.system.activity";
		private static final String SYSTEM_PERMISSION_VR = "com.huawei.android.permission.VR";
		private static final int STREAM_BLUETOOTH_SCO = 6;
		private static volatile boolean mRegistered = false;
		private static volatile boolean gChargeState = false;
		private static final WifiReceiver wifiReceiver = new WifiReceiver();
		private static final VolumeReceiver volumeReceiver = new VolumeReceiver();
		private static final SystemActivityReceiver sysActReceiver = new SystemActivityReceiver();
		private static final TemperatureReceiver temperatureReceiver = new TemperatureReceiver();
		private static final ChargeStateReceiver chargeStateReceiver = new ChargeStateReceiver();
		private static final LocaleChangeReceiver localeChangeReceiver = new LocaleChangeReceiver();

		public static void registerReceivers() {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
			} else {
				// All receivers register with mAppActivity. Calling this twice without
				// unregisterReceivers registers them again.
				sysActReceiver.register();
				wifiReceiver.register();
				volumeReceiver.register();
				localeChangeReceiver.register();
				chargeStateReceiver.register();
				temperatureReceiver.register();
				mRegistered = true;
			}
		}

		public static void unregisterReceivers() {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
			} else {
				sysActReceiver.unregister();
				wifiReceiver.unregister();
				volumeReceiver.unregister();
				localeChangeReceiver.unregister();
				chargeStateReceiver.unregister();
				temperatureReceiver.unregister();
				mRegistered = false;
			}
		}

		public static boolean isBluetoothEnabled() {
			boolean ret = true;
			try {
				// Any exception while querying the adapter leaves the result true.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (!adapter.isEnabled()) {
					ret = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		private static boolean isDuringCall(Activity activity) {
			TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			return telManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		}

		public static int getVolumeType() {
			int streamType = AudioManager.STREAM_MUSIC;
			// Requires a live activity, because mAppActivity is dereferenced without a check.
			AudioManager mAudioManager = (AudioManager) mAppActivity.getSystemService(Context.AUDIO_SERVICE);
			if (isDuringCall(mAppActivity)) {
				if (mAudioManager.isBluetoothScoOn()) {
					streamType = STREAM_BLUETOOTH_SCO;
				} else if (mAudioManager.getMode() == AudioManager.MODE_IN_CALL) {
					streamType = AudioManager.STREAM_VOICE_CALL;
				} else {
					streamType = AudioManager.STREAM_RING;
				}
			}

			return streamType;
		}

		private static class WifiReceiver extends BroadcastReceiver {
			private synchronized void register() {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				mAppActivity.registerReceiver(this, intentFilter);
			}

			private synchronized void unregister() {
				mAppActivity.unregisterReceiver(this);
			}

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
					int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
					Log.i(TAG, "wifi rssi is changing");
					int level = WifiManager.calculateSignalLevel(newRssi, 5);
					// the range of level is : 0 - 4
					notifyEventReflect(JAVA_NOTIFY_EVENT_WIFI_INFO, 0, level);
				}

				if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					Log.i(TAG, "wifi state is changing");
					int flag = 1;
					int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
					notifyEventReflect(JAVA_NOTIFY_EVENT_WIFI_INFO, flag, state);
				}
			}
		}

		private static class VolumeReceiver extends BroadcastReceiver {
			private static final String PHONE_LIO = "LIO";
			private static final String PHONE_NLE = "NLE";

			private synchronized void register() {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
				mAppActivity.registerReceiver(this, intentFilter);
				AudioManager mV = (AudioManager) mAppActivity.getSystemService(Context.AUDIO_SERVICE);
				int volume = mV.getStreamVolume(AudioManager.STREAM_MUSIC);
				// The current music volume is sent once at registration, so the receiver of
				// NotifyEvent has a value before the first change broadcast.
				notifyEventReflect(JAVA_NOTIFY_EVENT_VOLUME_INFO, volume, AudioManager.STREAM_MUSIC);
			}

			private synchronized void unregister() {
				mAppActivity.unregisterReceiver(this);
			}

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
					Log.i(TAG, "volume is changing");
					int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE",
							AudioManager.STREAM_MUSIC);
					AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					// During an off-hook call, a music-stream change is reported as the stream the
					// call actually uses: SCO, voice call, or ring.
					if (streamType == AudioManager.STREAM_MUSIC
							&& VrSystemClient.getInstance().mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
						if (mAudioManager.isBluetoothScoOn()) {
							streamType = STREAM_BLUETOOTH_SCO;
							Log.i(TAG, "stream type is STREAM_BLUETOOTH_SCO");
						} else {
							if (mAudioManager.getMode() == AudioManager.MODE_IN_CALL) {
								streamType = AudioManager.STREAM_VOICE_CALL;
							} else {
								streamType = AudioManager.STREAM_RING;
							}
							Log.i(TAG, "stream type is : " + streamType);
						}
					}

					int currentVolume = mAudioManager.getStreamVolume(streamType);
					if (streamType == AudioManager.STREAM_VOICE_CALL || streamType == STREAM_BLUETOOTH_SCO) {
						int maxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int maxVoiceVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
						Log.i(TAG, "currentVolume :" + currentVolume + "maxMusic: " + maxMusicVolume + "maxVoice:"
								+ maxVoiceVolume);
						// Voice and SCO volumes are rescaled to the music range before they are
						// reported. For example, step 3 of 5 with a music max of 15 gives 3 * 15 /
						// 5 = 9. The multiply comes first, so the integer division does not lose
						// the fraction early.
						currentVolume = currentVolume * maxMusicVolume / maxVoiceVolume;
						Log.i(TAG, "converted currentVolume :" + currentVolume);
					}

					if (streamType == AudioManager.STREAM_VOICE_CALL || streamType == AudioManager.STREAM_MUSIC
							|| streamType == AudioManager.STREAM_RING || streamType == STREAM_BLUETOOTH_SCO) {
						notifyEventReflect(JAVA_NOTIFY_EVENT_VOLUME_INFO, currentVolume, streamType);
						String board = SystemProperties.get("ro.product.board");
						if (board.startsWith(PHONE_LIO) || board.startsWith(PHONE_NLE)) {
							notifyEventReflect(JAVA_NOTIFY_EVENT_VOLUME_CHANGED, 0, 0);
						}
					}
				}
			}
		}

		private static class SystemActivityReceiver extends BroadcastReceiver {
			private synchronized void register() {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(SYSTEM_ACTIVITY_INTENT);
				mAppActivity.registerReceiver(this, intentFilter, SYSTEM_PERMISSION_VR, null);
			}

			private synchronized void unregister() {
				mAppActivity.unregisterReceiver(this);
			}

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(SYSTEM_ACTIVITY_INTENT)) {
					Log.i(TAG, "system setting is changing");
					String packageName = intent.getStringExtra("intent_from_package");
					if (packageName == null) {
					}

					int commandType = -1;
					final String command = "yaw";
					String extraJson = intent.getStringExtra("intent_content");

					// parse extra params from system setting
					if (extraJson == null) {
						extraJson = "";
					}

					String commandValue = "\"command\":\"" + command + "\"";
					// Plain substring match. The extra must contain "command":"yaw" exactly, with
					// no spaces around the colon. Only that command maps to type 1.
					if (extraJson.contains(commandValue)) {
						commandType = 1; // for commandType in native
					}

					if (commandType != -1) {
						notifyEventReflect(JAVA_NOTIFY_EVENT_SYSTEM_ACTIVITY_INFO, commandType, 0);
					} else {
						Log.i(TAG, "unknow command");
					}
				}
			}
		}

		private static class LocaleChangeReceiver extends BroadcastReceiver {
			private synchronized void register() {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
				mAppActivity.registerReceiver(this, intentFilter);
			}

			private synchronized void unregister() {
				mAppActivity.unregisterReceiver(this);
			}

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
					Log.i(TAG, "system language is changed");
					notifyEventReflect(JAVA_NOTIFY_EVENT_LANGUAGE_CHANGED, 0, 0);
				}
			}
		}

		private static class ChargeStateReceiver extends BroadcastReceiver {
			private static final String GLASS_CHARGE_STATE = "com.android.vrservice.glass.charge";

			private synchronized void register() {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(GLASS_CHARGE_STATE);
				mAppActivity.registerReceiver(this, intentFilter, "com.huawei.android.permission.VR", null);
			}

			private synchronized void unregister() {
				mAppActivity.unregisterReceiver(this);
			}

			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(GLASS_CHARGE_STATE)) {
					// false for not in charging state
					boolean chargeState = intent.getBooleanExtra("charging", true);
					Log.i(TAG, "glass charge state" + chargeState);
					gChargeState = chargeState;

					notifyEventReflect(JAVA_NOTIFY_EVENT_CHARGE_STATE, 0, 0);
				}
			}
		}
	}

	public static class Application {
		private static final String PACKAGE_NAME_OF_CLOCK = "com.android.deskclock";
		private static final String PACKAGE_NAME_OF_CLOCK_10_1 = "com.huawei.deskclock";
		private static final String PACKAGE_NAME_OF_WECHAT = "com.tencent.mm";
		private static Context mServerContext = null;
		private static final String CLIENT_PROCESS_HOLDER_CLASS_NAME = "com.huawei.hvr.HvrProcessHolder";
		private static final String REMOTE_PACKAGE_NAME = "com.huawei.hvrsdkserverapp";
		private static volatile boolean gEnableJumpAppMarket = false;
		private static volatile String gMaketPkgName = "";

		public synchronized static void setServerContext(Context ctx) {
			mServerContext = ctx;
		}

		private synchronized static Context getServerContext() {
			// Created lazily from the remote package with its code included, then cached. A
			// context set through setServerContext takes precedence and is never replaced here.
			if (mServerContext == null) {
				Log.w(TAG, "Server context is null, maybe not running with hot update 2.0, try create it");
				if (mAppActivity == null) {
					Log.w(TAG, "mAppActivity is null");
					return null;
				}

				try {
					mServerContext = mAppActivity.createPackageContext(REMOTE_PACKAGE_NAME,
							Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, "Remote server package not found");
					return null;
				} catch (SecurityException e) {
					e.printStackTrace();
					return null;
				}
			}

			return mServerContext;
		}

		public static Context getContext() {
			return getServerContext();
		}

		public static Context getAppContext() {
			return mAppActivity.getBaseContext();
		}

		/**
		 * Get dialogue content from remote app
		 *
		 * @param resName
		 *            : the string resource name
		 * @param count
		 *            : plurals count
		 * @return the formatted content, or null if it can not be found
		 */
		public static String getDialogueContent(final String resName, int count) {
			final Context mctx = getServerContext();
			if (mctx == null) {
				Log.e(TAG, "ServerCtx is null");
				return null;
			}

			// This name bypasses the resources, but a server context must still exist.
			if (resName.equals("Hvr_general_message")) {
				return VrSystemClient.getInstance().gDialogContent;
			}

			// A "string" resource named resName is required even for plurals. When a plurals
			// resource with the same name also exists, the order tried is: quantity lookup by the
			// string id, formatted string, quantity lookup by the plurals id, then the plain
			// formatted string.
			int resId = mctx.getResources().getIdentifier(resName, "string", mctx.getPackageName());
			if (resId == 0) {
				Log.e(TAG, "Can not find valid resource id");
				return null;
			}

			int quantityId = mctx.getResources().getIdentifier(resName, "plurals", mctx.getPackageName());
			String content = null;
			if (quantityId != 0) {
				try {
					content = mctx.getResources().getQuantityString(resId, count, count);
					if (content != null) {
						return content;
					}
				} catch (Resources.NotFoundException e) {
				}

				try {
					content = mctx.getResources().getString(resId, count);
					if (content != null) {
						return content;
					}
				} catch (Resources.NotFoundException e) {
				}

				try {
					content = mctx.getResources().getQuantityString(quantityId, count, count);
					if (content != null) {
						return content;
					}
				} catch (Resources.NotFoundException e) {
				}
			}

			try {
				content = mctx.getResources().getString(resId, count);
				if (content != null) {
					return content;
				}
			} catch (Resources.NotFoundException e) {
			}

			Log.e(TAG, "Can not find valid res " + resName);
			return null;
		}

		public static byte[] getAssetsRawData(String dataName) {
			final Context mctx = getServerContext();
			byte data[] = new byte[0];
			if (mctx == null) {
				Log.e(TAG, "ServerCtx is null");
				return data;
			}

			try {
				// Raw data is looked up under the "drawable" type. available() is taken as the
				// full length, and a short single read is only logged. Failure always returns an
				// empty array, never null.
				InputStream is = mctx.getResources().openRawResource(
						mctx.getResources().getIdentifier(dataName, "drawable", mctx.getPackageName()));
				int len = is.available();
				if (len <= 0) {
					Log.e(TAG, "Asset " + dataName + " len(" + len + ") invalid");
					is.close();
					return data;
				}

				data = new byte[len];
				int amountBytes = is.read(data);
				if (amountBytes != len) {
					Log.w(TAG, "Asset read size not equals available");
				}

				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				data = new byte[0];
			}

			return data;
		}

		public static Bitmap getDrawableRawData(String resName) {
			Context mctx = getServerContext();
			if (mctx == null) {
				Log.e(TAG, "ServerCtx is null");
				return null;
			}

			Bitmap ret = BitmapFactory.decodeResource(mctx.getResources(),
					mctx.getResources().getIdentifier(resName, "drawable", mctx.getPackageName()));
			return ret;
		}

		public static boolean isOnBackground() {
			boolean ret = false;
			if (mAppActivity != null) {
				ActivityManager am = (ActivityManager) mAppActivity.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
				// True only when this app's process is listed with an importance other than
				// foreground or visible. If the process is not listed, the result is false.
				for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
					if (procInfo.processName.equals(mAppActivity.getPackageName())) {
						int importance = procInfo.importance;
						if ((importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
								&& (importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
							ret = true;
						}
					}
				}
			} else {
				Log.e(TAG, "App activity is null");
			}

			return ret;
		}

		/**
		 * judge class component exist or not
		 *
		 * @param packageName
		 *            Required package name
		 * @param intentName
		 *            Current Activity name
		 *
		 * @return this activity is exist in the required package
		 */
		public static boolean isDesActivityInPackage(String packageName, String intentName) {
			boolean ret = false;
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return ret;
			}

			PackageManager tPackageManager = mAppActivity.getPackageManager();
			PackageInfo tPackageInfo = null;

			try {
				tPackageInfo = tPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				if ((null == tPackageInfo) || (null == tPackageInfo.activities)) {
					return ret;
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "activity : " + intentName + "dose not exist in the package : " + packageName);
				return ret;
			}

			ActivityInfo[] tactivity = tPackageInfo.activities;

			for (int i = 0; i < tactivity.length; ++i) {
				// Matches the fully qualified class name as stored in ActivityInfo.name.
				if ((tactivity[i] != null) && (tactivity[i].name.equals(intentName))) {
					ret = true;
					Log.w(TAG, "activity : " + intentName + "exist in the package : " + packageName);
					return ret;
				}
			}

			return ret;
		}


		public static void sendIntent(String toPackageName, String toClassName, String sceneName, String urlData) {
			if (toPackageName == null || toClassName == null) {
				Log.e(TAG, "sendIntent toPackageName or toClassName is null");
				return;
			}

			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return;
			}

			Intent intent = new Intent();
			intent.setComponent(new ComponentName(toPackageName, toClassName));
			// urlData must not be null. An empty string sends the intent without data.
			if (urlData.length() != 0) {
				intent.setData(Uri.parse(urlData));
			}

			Bundle extras = new Bundle();
			extras.putString("type", sceneName);
			extras.putString("requestSource", mAppActivity.getPackageName());
			intent.putExtras(extras);

			Log.d(TAG,
					"sendIntent, toPackageName : " + toPackageName + "toClassName : " + toClassName
							+ "sceneName : " + sceneName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			try {
				mAppActivity.startActivity(intent);
				mAppActivity.overridePendingTransition(0, 0);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "sendIntent : Acitivity not found, toPackageName : "
						+ toPackageName + "toClassName : " + toClassName);
			}
		}

		public static String getCurrentActivityName() {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return null;
			}

			return mAppActivity.getClass().getName();
		}

		public static void finishCurrentActivity() {
			Log.i(TAG, "Call in finishCurrentActivity");
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return;
			}

			// The flag is raised before posting, so a deinit on another thread waits for the
			// finish to run on the UI thread.
			mActivityExiting = true;
			final Activity act = mAppActivity;
			mAppActivity.runOnUiThread(new Runnable() {
				public void run() {
					Log.i(TAG, "finish current activity finish begin");
					if (mAppActivity == null) {
						Log.e(TAG, "App activity is null");
						return;
					}
					act.finish();
					Log.i(TAG, "overridePendingTransition");
					act.overridePendingTransition(0, 0);
					Log.i(TAG, "finish current activity finish end");
					mActivityExiting = false;
				}
			});
			Log.i(TAG, "Call out finishCurrentActivity");
		}

		public static void finishAllVrActivity() {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return;
			}

			if (gEnableJumpAppMarket && !gMaketPkgName.equals("")) {
				Log.i(TAG, "JumpAppMarket:" + gMaketPkgName);
				Intent intent = new Intent();
				intent.setAction("com.huawei.appmarket.intent.action.AppDetail");
				intent.setPackage("com.huawei.appmarket");
				Bundle bundle = new Bundle();
				bundle.putString("APP_PACKAGENAME", gMaketPkgName);
				intent.putExtras(bundle);
				// The store page opens in a new task, so the finishAffinity call below does not
				// close it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mAppActivity.startActivity(intent);
				} catch (SecurityException se) {
					se.printStackTrace();
				}
			}

			Log.i(TAG, "finish all activity finish begin");
			mAppActivity.finishAffinity();
			Log.i(TAG, "overridePendingTransition");
			mAppActivity.overridePendingTransition(0, 0);
			Log.i(TAG, "finish all activity finish end");
		}

		public static void jumpToAppMarketDetail(String maketPkgName, boolean enable) {
			// This only records the choice. The jump happens in finishAllVrActivity.
			gMaketPkgName = maketPkgName;
			gEnableJumpAppMarket = enable;
		}

		public static String getNewSmsContact() {
			String contactName = VrSystemClient.getInstance().gSmsContactName;
			// Falls back to the sender number when no contact name is known (null or empty).
			if (contactName == null || contactName.equals("")) {
				return VrSystemClient.getInstance().gSmsNumber;
			} else {
				return contactName;
			}
		}

		public static String getNewSmsContent() {
			return VrSystemClient.getInstance().gSmsMessage;
		}

		public static String getNewWechatTitle() {
			String packageName = VrSystemClient.getInstance().gNotificationPkgName;
			if (packageName != null && packageName.equals(PACKAGE_NAME_OF_WECHAT)) {
				return VrSystemClient.getInstance().gNotificationTitle;
			} else {
				Log.w(TAG, "Current Package name is not wechat");
				return null;
			}
		}

		public static String getNewWechatContent() {
			String packageName = VrSystemClient.getInstance().gNotificationPkgName;
			if (packageName != null && packageName.equals(PACKAGE_NAME_OF_WECHAT)) {
				return VrSystemClient.getInstance().gNotificationContent;
			} else {
				Log.w(TAG, "Current Package name is not wechat");
				return null;
			}
		}

		public static String getNewClockTitle() {
			String packageName = VrSystemClient.getInstance().gNotificationPkgName;
			// Either clock package name counts as the clock app.
			if (packageName != null && (packageName.equals(PACKAGE_NAME_OF_CLOCK) || packageName.equals(PACKAGE_NAME_OF_CLOCK_10_1))) {
				return VrSystemClient.getInstance().gNotificationTitle;
			} else {
				Log.w(TAG, "Current Package name is not deskclock");
				return null;
			}
		}

		public static String getNewClockContent() {
			String packageName = VrSystemClient.getInstance().gNotificationPkgName;
			if (packageName != null && (packageName.equals(PACKAGE_NAME_OF_CLOCK) || packageName.equals(PACKAGE_NAME_OF_CLOCK_10_1))) {
				return VrSystemClient.getInstance().gNotificationContent;
			} else {
				Log.w(TAG, "Current Package name is not deskclock");
				return null;
			}
		}

		public static void exitCallback() {
			if (mAppActivity == null) {
				Log.i(TAG, "mAppActivity is null");
				return;
			}

			((PhoneController) VrControllerManager.mPhoneCtrl).recoverBrightness();
			try {
				Class tmpClass = mAppActivity.getClassLoader().loadClass(CLIENT_PROCESS_HOLDER_CLASS_NAME);
				Method onDestroy = tmpClass.getMethod("onDestroy");
				onDestroy.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "onDestroy IllegalArgument");
			} catch (NoSuchMethodException e) {
				Log.i(TAG, "onDestroy NoSuchMethod");
			} catch (ClassNotFoundException e) {
				Log.i(TAG, "onDestroy ClassNotFound");
			} catch (IllegalAccessException e) {
				Log.i(TAG, "onDestroy IllegalAccess");
			} catch (InvocationTargetException e) {
				Log.i(TAG, "onDestroy InvocationTarget");
			}
		}

        public static int enableHiAnalytics(boolean enable) {
            Log.i(TAG, "enableHiAnalytics is " + enable);

            return HAReport.getInstance().enableHiAnalytics(enable);
        }
	}

	public static class VrDisplay {
		private static final int SCREEN_SIZE_IN_METERS = 0;
		private static HisiVsyncThread mHisiVsyncThread = null;
		private static ChoreographerVsync mChoreographerVsync = null;

		private final static class HisiVsyncThread extends Thread {
			private final static long timeOutInMillis = 100;
			private final static double deltaVsyncNanos = 3 * 1000 * 1000; // 3ms
			private final static long defaultSleepTimeMillis = 5;

			private int mDisplayIndex;
			private volatile boolean mStarted = false;
			private volatile static IHivrarService mHivrarService = null;

			private synchronized boolean startVsync() {
				if (mStarted) {
					Log.w(TAG, "HisiVsyncThread already started");
					return true;
				}

				// The service is put into VR mode before start(), so run() never polls an
				// uninitialized service. On failure the thread is never started and the caller
				// falls back to Choreographer.
				if (!initHivrar()) {
					Log.e(TAG, "HisiVsyncThread initHivrar failed");
					return false;
				}

				start();
				mStarted = true;

				return true;
			}

			private synchronized boolean stopVsync() {
				if (!mStarted) {
					Log.w(TAG, "HisiVsyncThread not be started");
					return true;
				}

				// Order matters: interrupt, then join, so run() has fully exited before
				// deinitHivrar. No vrGetVsyncTimeStamp call can then overlap vrMode(0) and
				// vrDeinit.
				interrupt();
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mStarted = false;

				deinitHivrar();

				return true;
			}

			private static synchronized boolean initHivrar() {
				IHivrarService ser = getHivrarService();
				if (ser == null) {
					Log.e(TAG, "initHivrar getHivrarService failed");
					return false;
				}

				try {
					if (ser.vrInit() < 0) {
						Log.e(TAG, "vrInit failed");
						return false;
					}
					if (ser.vrMode(1) < 0) { // enter vr mode
						Log.e(TAG, "vrMode error");
						return false;
					}
					Log.i(TAG, "HivrarService init");
					return true;
				} catch (RemoteException e) {
					e.printStackTrace();
					return false;
				}
			}

			private static synchronized boolean deinitHivrar() {
				IHivrarService ser = getHivrarService();
				if (ser == null) {
					Log.e(TAG, "deinitHivrar getHivrarService failed");
					return false;
				}

				try {
					ser.vrMode(0); // leave vr mode
					ser.vrDeinit();
					Log.i(TAG, "HivrarService deinit");
					return true;
				} catch (RemoteException e) {
					e.printStackTrace();
					return false;
				}
			}

			private static double getVsyncTimeStamp(int displayIndex) {
				double timeStamp = 0;

				boolean needReinit = false;
				try {
					timeStamp = mHivrarService.vrGetVsyncTimeStamp(displayIndex);
				} catch (RemoteException e) {
					Log.e(TAG, "hivrarService vrGetVsyncTimeStamp RemoteException");
					needReinit = true;
				} catch (RuntimeException e) {
					Log.e(TAG, "hivrarService vrGetVsyncTimeStamp RuntimeException");
					needReinit = true;
				}

				// After a RemoteException or RuntimeException the service is re-initialized and
				// the read is retried by recursion. initHivrar reuses the cached proxy from
				// getHivrarService. When re-init fails the method returns 0, which the caller's 3
				// ms delta test treats as no new vsync.
				if (needReinit) {
					Log.e(TAG, "hivrarService Exception occur, try to reInit");
					if (initHivrar()) {
						Log.i(TAG, "hivrarService reInit succeed");
						timeStamp = getVsyncTimeStamp(displayIndex);
					}
				}

				return timeStamp;
			}

			private static IHivrarService getHivrarService() {
				Log.i(TAG, "getHivrarService");

				// The proxy is cached in a static volatile field and shared by every
				// HisiVsyncThread instance. The first non-null binder is kept for the life of the
				// process.
				if (mHivrarService != null) {
					return mHivrarService;
				}

				Class<?> mServiceManager;
				IBinder iBinder = null;
				try {
					// ServiceManager is a hidden platform class, so it is reached by reflection.
					// Any reflection failure leaves iBinder null, and the method returns null.
					mServiceManager = Class.forName("android.os.ServiceManager");
					Method method;
					try {
						method = mServiceManager.getDeclaredMethod("getService", String.class);
						iBinder = (IBinder) method.invoke(null, "hisi.vrar");
						Log.i("TAG", "ServiceManager.getService ok");
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				if (iBinder == null) {
					Log.e(TAG, "ServiceManager.getService failure");
					return null;
				}

				mHivrarService = IHivrarService.Stub.asInterface(iBinder);
				Log.i(TAG, "connectHivrarServiceLocked success!");
				if (mHivrarService == null) {
					Log.e(TAG, "mHivrarService service is unavailable");
					return null;
				}

				return mHivrarService;
			}

			@Override
			public void run() {
				int blockedCount = 0;
				float refreshRate = 0;
				double lastTimeStamp = 0;

				// Display choice and refresh rate are read under the same lock that guards
				// startVsync and stopVsync. When ro.vr.mode is false, the rate is forced to 90
				// regardless of what the display reports. A rate of zero or below ends the thread
				// before any event is sent.
				synchronized (this) {
					if (VrSystemClient.getInstance().isVRMode()) {
						// Switch to basic vsync timing of external screen
						mDisplayIndex = 1; // external screen
					} else {
						// Switch to basic vsync timing of internal screen
						mDisplayIndex = 0; // internal screen
					}
					refreshRate = mAppActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
					if (!SystemProperties.getBoolean("ro.vr.mode", false)) {
						refreshRate = 90.0f;
						Log.i(TAG, "Not support multi screen, refreshRate is " + refreshRate);

					} else {
						Log.i(TAG, "Default refreshRate is " + refreshRate);
					}
					if (refreshRate <= 0) {
						Log.e(TAG, "RefreshRate invalid");
						return;
					}
				}

				// Stale-read rule: a read counts as a new vsync only if it is more than 3 ms
				// (deltaVsyncNanos) past the last one. blockedCount is incremented on every pass,
				// so after a fresh vsync it is 1. The block check fires when blockedCount * 5 >
				// 100, which is at blockedCount 21: about 21 sleeps of 5 ms without a new
				// timestamp. It then re-picks the display index and refresh rate.
				while (!isInterrupted() && mStarted) {
					try {
						double now = getVsyncTimeStamp(mDisplayIndex);
						if (now - lastTimeStamp > deltaVsyncNanos) {
							lastTimeStamp = now;
							blockedCount = 0;

							// Notify vsync
							notifyEventReflect(JAVA_NOTIFY_EVENT_SET_VSYNC, (long) now, (long) (1000000000 / refreshRate));
						} else {
							if (blockedCount * defaultSleepTimeMillis > timeOutInMillis) {
								blockedCount = 0;
								Log.w(TAG, "Vsync is blocked");

								if (VrSystemClient.getInstance().isVRMode()) {
									mDisplayIndex = 1; // external screen
								} else {
									mDisplayIndex = 0; // internal screen
								}
								if (mAppActivity != null) {
									refreshRate = mAppActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
								}
								Log.w(TAG, "Try to swith display : " + mDisplayIndex + ", refreshRate : " + refreshRate);
							}
						}
						blockedCount++;

						sleep(defaultSleepTimeMillis);
					} catch (InterruptedException e) {
						Log.i(TAG, "HisiVsyncThread Interrupted");
						break;
					}
				}

			}
		}

		private static class ChoreographerVsync implements Choreographer.FrameCallback {
			private volatile boolean mStarted = false;

			public void doFrame(long frameTimeNanos) {
				synchronized (this) {
					if (!mStarted) {
						return;
					}

					IVrServiceManager vrService = (IVrServiceManager) mAppActivity.getSystemService("vr_display");
					Display display = mAppActivity.getWindowManager().getDefaultDisplay();
					long timeStamp;
					if (vrService != null) {
						timeStamp = (long) vrService.getVsync();
					} else {
						// Without the vr_display service, the timestamp is the Choreographer frame
						// time shifted back by the display's app vsync offset. The period is
						// computed as 1e9 / refresh rate, the same as the hardware path.
						timeStamp = frameTimeNanos - display.getAppVsyncOffsetNanos();
					}
					long mscUseTime = (long) (1000 * 1000 * 1000 / display.getRefreshRate());
					notifyEventReflect(JAVA_NOTIFY_EVENT_SET_VSYNC, timeStamp, mscUseTime);

					// Frame callbacks are one-shot, so the callback re-posts itself every frame.
					// It stops only when mStarted is false, checked at the top, or when stopVsync
					// removes the posted callback.
					Choreographer.getInstance().postFrameCallback(this);
				}
			}

			private boolean startVsync() {
				synchronized (this) {
					if (mStarted) {
						Log.w(TAG, "ChoreographerVsync already started");
						return true;
					}

					if (mAppActivity == null) {
						Log.e(TAG, "ChoreographerVsync startVsync mAppActivity is null");
						return false;
					}

					// mStarted is set before the post so that a doFrame already queued sees a
					// consistent flag. Posting and removal both happen on the UI thread, where the
					// Choreographer instance belongs.
					mStarted = true;
					mAppActivity.runOnUiThread(new Runnable() {
						public void run() {
							Choreographer.getInstance().postFrameCallback(ChoreographerVsync.this);
						}
					});

					return true;
				}
			}

			private boolean stopVsync() {
				synchronized (this) {
					if (!mStarted) {
						Log.w(TAG, "ChoreographerVsync not be started");
						return true;
					}

					if (mAppActivity == null) {
						Log.e(TAG, "ChoreographerVsync stopVsync mAppActivity is null");
						return false;
					}

					mStarted = false;
					mAppActivity.runOnUiThread(new Runnable() {
						public void run() {
							Choreographer.getInstance().removeFrameCallback(ChoreographerVsync.this);
						}
					});

					return true;
				}
			}
		}

		public static boolean startVsync() {
			// Three cases. On the first call after init, the flag is only cleared, because init
			// has just created the presentation. If a presentation exists and no proximity change
			// was flagged, it is dismissed and recreated. If a proximity change was flagged, only
			// the virtual-display thread is signalled and the flag is reset.
			if (mWifiDisplayIdCreated) {
				mWifiDisplayIdCreated = false;
			} else if (differentDisplay != null) {
				if (!mWifiDisPlayProximityChanged) {
					differentDisplay.dismiss();
					differentDisplay = null;
					getWifiDisplayId();
				} else {
					notifyEventReflect(JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD, 0, 0);
					mWifiDisPlayProximityChanged = false;
				}
			}

			Log.i(TAG, "startVsync enter");
			boolean ret;
			mHisiVsyncThread = new HisiVsyncThread();

			// The hardware vsync thread is preferred. ChoreographerVsync is used only when the
			// service cannot be found or refuses vrInit or vrMode(1).
			ret = mHisiVsyncThread.startVsync();
			if (ret) {
				Log.i(TAG, "run HisiVsync");
				return true;
			} else {
				Log.i(TAG, "run ChoreographerVsync");

				mChoreographerVsync = new ChoreographerVsync();
				ret = mChoreographerVsync.startVsync();
				return ret;
			}
		}

		public static boolean stopVsync() {
			Log.i(TAG, "stopVsync enter");

			// Both sources are stopped if they were ever created. Each stopVsync returns early
			// when it was never started, so calling this twice is harmless.
			if (mChoreographerVsync != null) {
				mChoreographerVsync.stopVsync();
			}

			if (mHisiVsyncThread != null) {
				mHisiVsyncThread.stopVsync();
			}

			Log.i(TAG, "stopVsync leave");

			return true;
		}

		public static boolean isVrDisplay() {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return false;
			}

			boolean ret = true;
			DisplayManager dm = (DisplayManager) mAppActivity.getSystemService(Context.DISPLAY_SERVICE);
			if (dm == null) {
				Log.e(TAG, "displayManager is null");
				return false;
			}

			Display[] dis = dm.getDisplays();
			if(dis == null) {
				Log.e(TAG, "displays is null");
				return false;
			}

			// More than one attached display is what counts as VR here.
			if (dis.length > 1) {
				ret = true;
			} else {
				ret = false;
			}
			return ret;
		}

		public static float getScreenWidth(int type) {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return 0;
			}

			DisplayMetrics dm = new DisplayMetrics();
			mAppActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			if (type == SCREEN_SIZE_IN_METERS) {
				// 0.0254 m per inch times width in inches. For example, 1440 px at 480 dpi gives 3
				// in, or 0.0762 m.
				float widthInMeters = 0.0254f * (dm.widthPixels / dm.xdpi);
				return widthInMeters;
			} else {
				return dm.widthPixels;
			}
		}

		public static float getScreenHeight(int type) {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return 0;
			}

			DisplayMetrics dm = new DisplayMetrics();
			mAppActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			if (type == SCREEN_SIZE_IN_METERS) {
				float heightInMeters = 0.0254f * (dm.heightPixels / dm.ydpi);
				return heightInMeters;
			} else {
				return dm.heightPixels;
			}
		}

		public static void getWifiDisplayId() {
			if (Build.VERSION.SDK_INT < 29) {
				Log.e(TAG, "ANDROID SDK version < 29 not supported!");
				return;
			}

			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return;
			}

			String wifiDisplayValue = TemperatureReceiver.getMetaData("com.huawei.android.vr.wifidisplay");
			// An app can opt out with the meta-data value "disable". Any other value, or none,
			// proceeds.
			if (wifiDisplayValue != null && wifiDisplayValue.equals("disable")) {
				Log.w(TAG, "App disable wifidisplay");
				return;
			}

			DisplayManager dm = (DisplayManager) mAppActivity.getSystemService(Context.DISPLAY_SERVICE);
			Display[] dis = dm.getDisplays();
			for (int i = 0; i < dis.length; i++) {
				int mDisplayType = -1;
				try {
					// getType is a hidden method reached by reflection. If it fails, mDisplayType
					// stays -1 and never equals TYPE_WIFI. Only the first wifi display found is
					// used.
					Method mGetTypeMeth = Display.class.getDeclaredMethod("getType");
					mDisplayType = (Integer) mGetTypeMeth.invoke(dis[i]);

				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				if (mDisplayType == Display.TYPE_WIFI) {
					final Display wifiDisplay = dis[i];
					mAppActivity.runOnUiThread(new Runnable() {
						public void run() {
							differentDisplay = new DifferentDisplay(mAppActivity.getApplicationContext(), wifiDisplay);
							differentDisplay.show();
						}
					});

					break;
				}
			}
		}
	}

	public static class Process {
		private static final int SCHED_FIFO_PRIORITY_LEVEL_0 = 0;
		private static final int SCHED_FIFO_PRIORITY_LEVEL_1 = 1;
		private static final int SCHED_FIFO_PRIORITY_LEVEL_2 = 2;
		private static final int SCHED_FIFO_PRIORITY_LEVEL_3 = 3;

		public static int setThreadPriority(int tid, int priority) {
			int ret = -1;
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return ret;
			}

			try {
				int pri = android.os.Process.getThreadPriority(tid);
				Log.i(TAG, "setThreadPriority enter pri = " + pri);
				// Level 0 maps to nice -19 and level 1 to nice -8. Levels 2, 3 and any other value
				// leave the thread unchanged but still return 0.
				if (SCHED_FIFO_PRIORITY_LEVEL_0 == priority) {
					android.os.Process.setThreadPriority(tid, -19);
				} else if (SCHED_FIFO_PRIORITY_LEVEL_1 == priority) {
					android.os.Process.setThreadPriority(tid, -8);
				} else {
					Log.w(TAG, "Unexpect priority " + priority);
				}
				pri = android.os.Process.getThreadPriority(tid);
				Log.i(TAG, "setThreadPriority leave, pri = " + pri);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG, "tid does not exist");
				return ret;
			} catch (SecurityException e) {
				e.printStackTrace();
				Log.e(TAG,
						"Process does not have permission to modify the given thread, or to use the given priority.");
				return ret;
			}

			Log.i(TAG, "setThreadPriority success");
			ret = 0;
			return ret;
		}
	}

	public static class Media {
		public static Bitmap createBitmap(int width, int height) {
			Log.d(TAG, "createBitmap");
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		private static void scanFile(String pathName) {
			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return;
			}

			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(pathName);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			mAppActivity.sendBroadcast(mediaScanIntent);
		}

		private static int saveBitmapOld(Bitmap bitmap, String pathName) {
			Log.i(TAG, "Enter saveBitmapOld");
			int ret = -1;
			File file = new File(pathName);
			FileOutputStream fos = null;
			try {
				if (file.getParentFile() != null && !file.getParentFile().exists()) {
					Log.i(TAG, "Screen shots dirpath not exist.");
					if (!file.getParentFile().mkdirs()) {
						Log.e(TAG, "Create screen shots dirPath failed.");
						return ret;
					}
				}

				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				// Success is set before flush and close. A failure in either resets it to -1.
				ret = 0;
				Log.i(TAG, "Screenshot OK.");

				scanFile(pathName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
					}
				} catch (IOException e) {
					ret = -1;
					e.printStackTrace();
				}

				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					ret = -1;
					e.printStackTrace();
				}
			}
			Log.i(TAG, "Leave saveBitmapOld, ret = " + ret);

			return ret;
		}

		private static boolean isSystemApp() {
			boolean ret = false;

			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return ret;
			}

			String packageName = mAppActivity.getPackageName();
			if (packageName.equals("com.huawei.appmarket.vr")) {
				ret = true;
			}

			int uid = android.os.Process.myUid();
			if (uid == android.os.Process.SYSTEM_UID) {
				ret = true;
			}

			return ret;
		}

		private static int saveBitmapNew(Bitmap bitmap, String pathName) {
			Log.i(TAG, "Enter saveBitmapNew");
			int ret = -1;

			if (mAppActivity == null) {
				Log.e(TAG, "App activity is null");
				return ret;
			}

			// The storage permission check is waived for the package named here or for the system
			// uid.
			if (!isSystemApp() && mAppActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "checkSelfPermission failed");
                return ret;
            }

			// Only the file name is taken from pathName. On SDK 29 and later the image always goes
			// to Pictures/Screenshots.
			String fileName = new File(pathName.trim()).getName();
			if (fileName.equals("")) {
				Log.e(TAG, "fileName invalid");
				return ret;
			}

			MediaStore.PendingParams pendingParams = new MediaStore.PendingParams(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileName, "image/jpeg");
			pendingParams.setPrimaryDirectory(Environment.DIRECTORY_PICTURES);
			pendingParams.setSecondaryDirectory("Screenshots");
			Uri uri = MediaStore.createPending(mAppActivity, pendingParams);
			if (uri == null) {
				Log.e(TAG, "createPending uri is null");
				return ret;
			}

			MediaStore.PendingSession pending = MediaStore.openPending(mAppActivity, uri);
			if (pending == null) {
				Log.e(TAG, "openPending session is null");
				return ret;
			}

			try {
				OutputStream out = pending.openOutputStream();
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					throw new IOException("Failed to compress");
				}
				pending.publish();
			} catch (IOException e) {
				// A failed compress abandons the pending entry, so no half-written item is
				// published.
				pending.abandon();
				e.printStackTrace();
				return ret;
			}

			Log.i(TAG, "Leave saveBitmapNew");
			ret = 0;
            return ret;
		}

		public static int saveBitmap(Bitmap bitmap, String pathName) {
			Log.d(TAG, "Enter saveJpegImage");
            int ret = -1;
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return ret;
            }
            if (pathName == null) {
                Log.e(TAG, "pathName is null");
                return ret;
            }
            if (bitmap == null) {
                Log.e(TAG, "bitmap is null");
                return ret;
            }

            Matrix matrix = new Matrix();
            // The saved image is mirrored top-to-bottom. The flipped copy is recycled after
            // saving, and the caller's bitmap is left as is.
            matrix.postScale(1, -1);
            Bitmap tBitmap = Bitmap.createBitmap(bitmap, 0,
                    0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (Build.VERSION.SDK_INT >= 29) {
                ret = saveBitmapNew(tBitmap, pathName);
            } else {
                ret = saveBitmapOld(tBitmap, pathName);
            }

            if (tBitmap != null && !tBitmap.isRecycled()) {
                tBitmap.recycle();
            }
            Log.d(TAG, "Exit saveJpegImage, ret = " + ret);

            return ret;
		}


	}

	public static class LocalRenderer {

        public static int drawVolumeTexture(int volumeTexture, int idx){
			Log.i(TAG, "In drawVolumeTexture!");
            int ret = 0;
			Bitmap bg = Application.getDrawableRawData("volume");
			int dyVolumePattern = 117;
			int dxOffset = 308;
			int dyOffset = 380;
			int heigth = 40;
			if(bg == null){
				Log.i(TAG, "bmpVolumePattern == null!");
				ret = -1;
			}
			else{
				Bitmap contentBitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(contentBitmap);
				// idx selects one 117 px strip of the volume sheet. For example, idx 2 reads rows
				// 234 to 351, 538 px wide, into a 184 x 40 box at (308, 380). idx is not
				// range-checked.
				Rect src = new Rect(0, (0 + idx) * dyVolumePattern, 538, (0 + idx + 1) * dyVolumePattern);
				Rect dst = new Rect(dxOffset, dyOffset, dxOffset + 184, dyOffset + heigth);
				Paint p = new Paint();
				p.setAntiAlias(true);
				canvas.drawBitmap(bg, src, dst, p);
				if (bg != null && !bg.isRecycled()) {
					bg.recycle();
				}

				Matrix matrix = new Matrix();
				matrix.setScale(1, -1);
				Bitmap bitmap = Bitmap.createBitmap(contentBitmap, 0, 0, contentBitmap.getWidth(),
						contentBitmap.getHeight(), matrix, true);

				if (contentBitmap != null && !contentBitmap.isRecycled()) {
					contentBitmap.recycle();
				}
				// Must run on a thread with a current GL context, because the bitmap is uploaded
				// into the bound texture.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, volumeTexture);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
            return ret;
        }

        public static int drawMsgBoxAutoAdaptor(int msgBoxTexture, String iconName, String title, String text){
            Log.i(TAG, "In drawMsgBoxAutoAdaptor");
            int ret = 0;
            int len = 34;
			int dyMsgBoxPattern = 160;
            Bitmap bg = Application.getDrawableRawData("background");
            if(bg == null){
                Log.i(TAG, "background == null!");
                ret = -1;
            }
            else{
                Bitmap icon = Application.getDrawableRawData(iconName);
                if(icon == null){
                    Log.i(TAG, "icon == null!");
                    ret = -1;
                }
                else{
                    Bitmap contentBitmap = Bitmap.createBitmap(720, dyMsgBoxPattern, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(contentBitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    Rect src = new Rect(0, 0, bg.getWidth(), bg.getHeight());
                    Rect dst = new Rect(0, 0, 720, 160);
                    canvas.drawBitmap(bg, src, dst, p);
                    if (bg != null && !bg.isRecycled()) {
                        bg.recycle();
                    }

                    int dxIcon = 32;
                    int dyIcon = 14;
                    src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                    dst = new Rect(dxIcon, dyIcon, dxIcon + 76, dyIcon + 76);
                    canvas.drawBitmap(icon, src, dst, p);
                    if (icon != null && !icon.isRecycled()) {
                        icon.recycle();
                    }


                    TextPaint tpTitle = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
                    tpTitle.setTextSize(34);
                    tpTitle.setTypeface(Typeface.DEFAULT);
                    int color = Color.argb(0xff, 0xff, 0xff, 0xff);
                    tpTitle.setColor(color);
                    StaticLayout layoutTitle = new StaticLayout(title, tpTitle, 528, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    dxIcon = 145;
                    dyIcon = 14;
                    // Canvas translations add up. The title is drawn at (145, 14), and the body
                    // below at (145, 64).
                    canvas.translate(dxIcon, dyIcon);
                    layoutTitle.draw(canvas);

                    StaticLayout layoutText = null;
                    dxIcon = 0;
                    int dyTexture = 50;
                    // the text reuses the title paint with a smaller size
                    tpTitle.setTextSize(31);
					// Body text longer than 34 characters is drawn at size 30 instead of 31.
					if (text.length() > len) {
						tpTitle.setTextSize(30);
					}
                    layoutText = new StaticLayout(text, tpTitle, 528, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    canvas.translate(dxIcon, dyTexture);
                    layoutText.draw(canvas);

                    Bitmap textureBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
                    Canvas msgBoxBitmap = new Canvas(textureBitmap);
                    src = new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
                    // 152 + 720 + 152 = 1024, so the 720 px box is centred horizontally in the
                    // 1024 texture, with its top at row 432.
                    dst = new Rect(152, 432, 152 + contentBitmap.getWidth(), 432 + contentBitmap.getHeight());
                    msgBoxBitmap.drawBitmap(contentBitmap, src, dst, p);
                    if (contentBitmap != null && !contentBitmap.isRecycled()) {
                        contentBitmap.recycle();
                    }

                    Matrix matrix = new Matrix();
                    // Every texture is mirrored top-to-bottom before glTexImage2D. The volume,
                    // status and message boxes all share this step, so drawing coordinates are
                    // given top-down.
                    matrix.setScale(1, -1);
                    Bitmap bitmap = Bitmap.createBitmap(textureBitmap, 0,
                            0, textureBitmap.getWidth(), textureBitmap.getHeight(), matrix, true);

                    if (textureBitmap != null && !textureBitmap.isRecycled()) {
                        textureBitmap.recycle();
                    }

                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, msgBoxTexture);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0, bitmap, 0);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            return ret;
        }

        public static int drawMsgBoxStatus(int msgBoxTexture, String iconName, String text){
			Log.i(TAG, "In drawMsgBoxStatus");
            int ret = 0;

			int dyMsgBoxPattern = 160;
			Bitmap bg = Application.getDrawableRawData("background");
			if(bg == null){
				Log.i(TAG, "background == null!");
				ret = -1;
			}
			else{
				Bitmap icon = Application.getDrawableRawData(iconName);
				if(icon == null){
					Log.i(TAG, "icon == null!");
					ret = -1;
				}
				else{
					Bitmap contentBitmap = Bitmap.createBitmap(480, dyMsgBoxPattern, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(contentBitmap);
					Paint p = new Paint();
					p.setAntiAlias(true);
					Rect src = new Rect(0, 0, bg.getWidth(), bg.getHeight());
					Rect dst = new Rect(0, 0, 480, 160);
					canvas.drawBitmap(bg, src, dst, p);
					if (bg != null && !bg.isRecycled()) {
						bg.recycle();
					}

					src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
					dst = new Rect(32, 32, 32+96, 32+96);
					canvas.drawBitmap(icon, src, dst, p);
					if (icon != null && !icon.isRecycled()) {
						icon.recycle();
					}

					int dxIcon = 160;
					int dyIcon = 62;
					TextPaint tpText = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
					tpText.setTextSize(34);
					tpText.setTypeface(Typeface.DEFAULT);
					int color = Color.argb(0xff, 0xff, 0xff, 0xff);
					tpText.setColor(color);
					StaticLayout layoutText = new StaticLayout(text, tpText, 320, Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
					canvas.translate(dxIcon, dyIcon);
					layoutText.draw(canvas);

					Bitmap textureBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
					Canvas msgBoxBitmap = new Canvas(textureBitmap);
					src = new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
					dst = new Rect(312, 432, 312 + contentBitmap.getWidth(), 432 + contentBitmap.getHeight());
					msgBoxBitmap.drawBitmap(contentBitmap, src, dst, p);
					if (contentBitmap != null && !contentBitmap.isRecycled()) {
						contentBitmap.recycle();
					}

					Matrix matrix = new Matrix();
					matrix.setScale(1, -1);
					Bitmap bitmap = Bitmap.createBitmap(textureBitmap, 0,
							0, textureBitmap.getWidth(), textureBitmap.getHeight(), matrix, true);

					if (textureBitmap != null && !textureBitmap.isRecycled()) {
						textureBitmap.recycle();
					}

					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, msgBoxTexture);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0, bitmap, 0);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
            return ret;
        }

        public static int drawMsgBoxTouchDisappear(int msgBoxTexture, String infoMsg1, String infoMsg2){
			Log.i(TAG, "In drawMsgBoxTouchDisappear");
            int ret = 0;
			int dyMsgBoxPattern = 240;
            Bitmap bg = Application.getDrawableRawData("background");
            if(bg == null){
                Log.i(TAG, "background == null!");
                ret = -1;
            }
            else{
                Bitmap contentBitmap = Bitmap.createBitmap(790, dyMsgBoxPattern, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(contentBitmap);
                Paint p = new Paint();
                p.setAntiAlias(true);
                Rect src = new Rect(0, 0, bg.getWidth(), bg.getHeight());
                Rect dst = new Rect(0, 0, 790, 240);
                canvas.drawBitmap(bg, src, dst, p);

                int dxText = 36;
                int dyText = 33;
				TextPaint tpText = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
				tpText.setTextSize(35);
				tpText.setTypeface(Typeface.DEFAULT);
                int color = Color.argb(0xff, 0xff, 0xff, 0xff);
                tpText.setColor(color);
                int paintWidth = 700;
                StaticLayout layoutText = new StaticLayout(infoMsg2, tpText, paintWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.translate(dxText, dyText);
                layoutText.draw(canvas);

                dyText = 137;
				tpText.setTextSize(32);
                tpText.setColor(Color.argb(0xff, 26, 145, 220));
                layoutText = new StaticLayout(infoMsg1, tpText, paintWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                // Cumulative with the first translate, so the second message starts at (36, 170).
                canvas.translate(0, dyText);
                layoutText.draw(canvas);

                Bitmap textureBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
                Canvas msgBoxBitmap = new Canvas(textureBitmap);
                src = new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
                // 117 + 790 + 117 = 1024, so this box is centred horizontally.
                dst = new Rect(117, 432, 117 + contentBitmap.getWidth(), 432 + contentBitmap.getHeight());
                msgBoxBitmap.drawBitmap(contentBitmap, src, dst, p);
                if (contentBitmap != null && !contentBitmap.isRecycled()) {
                    contentBitmap.recycle();
                }

                Matrix matrix = new Matrix();
                matrix.setScale(1, -1);
                Bitmap bitmap = Bitmap.createBitmap(textureBitmap, 0, 0, textureBitmap.getWidth(), 
                textureBitmap.getHeight(), matrix, true);
                if (textureBitmap != null && !textureBitmap.isRecycled()) {
                    textureBitmap.recycle();
                }

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, msgBoxTexture);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0, bitmap, 0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return ret;
        }

        public static int drawMsgBoxAutoDisappear(int msgBoxTexture, String infoMsg){
			Log.i(TAG, "In drawMsgBoxAutoDisappear");
            Log.i(TAG, infoMsg);
            int ret = 0;
            Bitmap bg = Application.getDrawableRawData("background");
            if(bg == null){
                Log.i(TAG, "background == null!");
                ret = -1;
            }
            else{
                Paint p = new Paint();
                p.setAntiAlias(true);
                Paint.FontMetricsInt fmInfo = p.getFontMetricsInt();
                float msgHeight = fmInfo.bottom - fmInfo.top;
                float scaleK = 2.93F;
                int offsetX = 80;
                int maxWidth = 680;
                int lineWidth = 600;
                float yRatio = 2.5F;
                int dyTop = 60;
                int firstLineHeight = 102;
                // The width is measured with p at its default text size, not the size 35 used to
                // draw. The 2.93 factor scales one measure to the other. For example, measureText
                // 200 gives 666, which fits in one 102 px line.
                int contentBgWidth = (int)(scaleK * p.measureText(infoMsg) + offsetX);
                int contentBgHeight = firstLineHeight;
                if(contentBgWidth > maxWidth){
                    // height is derived from the unclamped width
                    if (contentBgWidth % lineWidth != 0) {
                        // Line count is width / 600 rounded up. For example, measureText 300 gives
                        // width 2.93 * 300 + 80 = 959, which gives 2 lines. The height is then 2.5
                        // * msgHeight * 2 + 60, so msgHeight 15 gives 135.
                        contentBgHeight = (int)(yRatio * msgHeight * (contentBgWidth / lineWidth + 1) + dyTop);
                    } 
                    else {
                        contentBgHeight = (int)(yRatio * msgHeight * contentBgWidth / (float) lineWidth + dyTop);
                    }
                    contentBgWidth = maxWidth;
                }
                Bitmap contentBitmap = Bitmap.createBitmap(contentBgWidth, contentBgHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(contentBitmap);
                Rect src = new Rect(0, 0, bg.getWidth(), bg.getHeight());
                Rect dst = new Rect(0, 0, contentBgWidth, contentBgHeight);
                canvas.drawBitmap(bg, src, dst, p);
                if (bg != null && !bg.isRecycled()) {
                    bg.recycle();
                }


                int dxText = 40;
                int dyText = 30;
                TextPaint tpText = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
                tpText.setTextSize(35);
                tpText.setTypeface(Typeface.DEFAULT);
                int color = Color.argb(0xff, 0xff, 0xff, 0xff);
                tpText.setColor(color);
                int paintWidth = 600;
                StaticLayout layoutText = new StaticLayout(infoMsg, tpText, paintWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.translate(dxText, dyText);
                layoutText.draw(canvas);

                Bitmap textureBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
                Canvas msgBoxBitmap = new Canvas(textureBitmap);
                src = new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());

                int xOffsetRatio = 520;
                // The left edge moves left as the box widens and is clamped at 0. For example,
                // width 680 gives (int)(-367.2 + 520) = 152, and width 666 gives 160.
                int initXRatio = (int)((-0.54F) * contentBitmap.getWidth() + xOffsetRatio);
                if (initXRatio < 0) {
                    initXRatio = 0;
                }
                dst = new Rect(initXRatio, 432, initXRatio + contentBitmap.getWidth(), 432 + contentBitmap.getHeight());
                msgBoxBitmap.drawBitmap(contentBitmap, src, dst, p);
                if (contentBitmap != null && !contentBitmap.isRecycled()) {
                    contentBitmap.recycle();
                }

                Matrix matrix = new Matrix();
                matrix.setScale(1, -1);

                Bitmap bitmap = Bitmap.createBitmap(textureBitmap, 0, 0, textureBitmap.getWidth(), 
                textureBitmap.getHeight(), matrix, true);
                if (textureBitmap != null && !textureBitmap.isRecycled()) {
                    textureBitmap.recycle();
                }

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, msgBoxTexture);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0, bitmap, 0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return ret;
        }
	}

    public static class Audio {
        public static void setParameter(String param) {

            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }

            AudioManager audioManager = (AudioManager) mAppActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setParameters(param);
        }
    }
    public static class TemperatureReceiver extends BroadcastReceiver {
        private static final String VR_THERMAL_ACTION = "huawei.intent.action.VR_THERMAL_WARNING";
        private static final String VR_START_TIME = "getVrStartTime";
        private static final String LOCK_FREQUENCY = "lockFrequency";
        private static final String UNLOCK_FREQUENCY = "unLockFrequency";
        private static final String CMD_TYPE = "cmdType";
        private static final String THERMAL_APP_NAME = "appName";
        private static final String THERMAL_APP_TYPE = "appType";
        private static final String THERMAL_LEVEL = "thermalLevel";
        private static final String THERMAL_HELMET_TYPE = "helmetType";
        private static final String THERMAL_PHONE_TYPE = "phoneType";
        private static final String THERMAL_PRI_FRAMERATE_TYPE = "frame1";
        private static final String THERMAL_PRI_WIDTH_TYPE = "w1";
        private static final String THERMAL_LEVEL_1_PRI_FRAMERATE_TYPE = "thermal1_frame1";
        private static final String THERMAL_LEVEL_1_PRI_WIDTH_TYPE = "thermal1_w1";
        private static final String THERMAL_LEVEL_2_PRI_FRAMERATE_TYPE = "thermal2_frame1";
        private static final String THERMAL_LEVEL_2_PRI_WIDTH_TYPE = "thermal2_w1";
        private static final String THERMAL_LEVEL_1_POP_TYPE = "thermal1_pop";
        private static final String THERMAL_LEVEL_2_POP_TYPE = "thermal2_pop";
        private static final String THERMAL_LEVEL_1 = "1";
        private static final String THERMAL_LEVEL_2 = "2";
        private static final String THERMAL_LEVEL_3 = "3";
        private static final String THERMAL_LEVEL_0 = "0";
        private static final String APP_TYPE_META_DATA_NAME = "com.huawei.android.vr.application.type";
        private static final String APP_DOF_META_DATA_NAME = "com.huawei.vr.application.freeDegree";
        private static final int THERMAL_MIN_FPS = 15;
        private static final int THERMAL_MAX_FPS = 75;
        private static final int THERMAL_MIN_WIDTH = 128;
        private static final int THERMAL_MAX_WIDTH = 2048;
        private static final int DEFAUT_6DOF_APP_FPS = 30;
        private static Map<String, Integer> mThermalOutParamsMap = null;
        private static Map<String, String> mThermalInParamsMap = new HashMap<String, String>();
        private static Date mVrStartTime = null;
        private static float mTimeInterval = -1;
        private static int mThermalFps = -1;
        private static int mThermalWidth = -1;
        private static int mIsPopThermalWindow = -1;
		private static int mlastLevel = 0;
		private static int mlastRatioWidth = 1080;
        private static int mIsFoveatedRenderOn = 0;

        private synchronized void register() {
            // The services are bound before the receiver is registered, and unregister reverses
            // this order.
            VrParamsRequester.getInstance().bindVrService(mAppActivity);
            VrParamsRequester.getInstance().bindVrLauncherx(mAppActivity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(VR_THERMAL_ACTION);
            mAppActivity.registerReceiver(this, intentFilter, "com.huawei.android.permission.VR", null);
        }

        private synchronized void unregister() {
            mAppActivity.unregisterReceiver(this);
            VrParamsRequester.getInstance().unbindVrService(mAppActivity);
            VrParamsRequester.getInstance().unbindVrLauncherx(mAppActivity);
        }

        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                if (!intent.getAction().equals(VR_THERMAL_ACTION)) {
                    return;
                }

                Log.i(TAG, "Receive thermal broadcast");

                String thermalLevel = intent.getStringExtra("vr_warning_level");
                if (thermalLevel != null) {
                    Log.i(TAG, "vr_warning_level: " + thermalLevel);
					// lock frequency only when the app is not running in the background
					if (!Application.isOnBackground()) {
						processLockFrequency(thermalLevel);
					}
					if (notifyThermalEvent(thermalLevel, false)) {
						return;
					}

                    Log.i(TAG, "NotifyEvent vr_warning_level: " + thermalLevel);
                    // Reached only when notifyThermalEvent returned false. The level text must be
                    // an integer here, or parseInt throws.
                    notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 0, Integer.parseInt(thermalLevel));
                }
                String fps = intent.getStringExtra("vr_fps");
                if(fps != null){
                    Log.i(TAG, "NotifyEventReflect fps " + fps);
                    // The codes 1 and 2 in the timestamp slot tell the fps and width reports apart
                    // from the level report, which uses 0 and the same event code.
                    notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 1, Integer.parseInt(fps));
                }
                String ratioWidth = intent.getStringExtra("vr_ratio_width");
                if(ratioWidth != null){
                    Log.i(TAG, "NotifyEventReflect ratioWidth " + ratioWidth);
                    notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 2, Integer.parseInt(ratioWidth));
                }
            }
        }

        public static synchronized boolean notifyThermalEvent(final String thermalLevelIn, boolean isInitialQuery) {
            boolean ret = false;
            Log.i(TAG, "notifyThermalEvent in, isInitial: " + isInitialQuery);
            if (isInitialQuery) {
                //get vr start time from vr service
                getVrStartTimeFromService();
            } else {
                //set the time interval between thermal notice and vr start
                getTimeIntervalFromStart();
            }

            int level;
            try{
                level = Integer.parseInt(thermalLevelIn);
                // Level encoding: 0 stays 0, and values of 11 or more are shifted down by 10 (11
                // becomes 1, 13 becomes 3). Any other value, including 1 to 10 and negatives,
                // returns false. The caller then forwards the raw level itself.
                if (level < 11 && level != 0) {
                    Log.w(TAG, "thermalLevel is: " + thermalLevelIn + ", use the old thermal plan");
                    return ret;
                } else if(level != 0) {
                    level = level - 10;
                }
            }
            catch (NumberFormatException e){
                Log.w(TAG, "Integer.parseInt Error!");
                return ret;
            }
            String thermalLevel = String.valueOf(level);

			// Level 3 skips the parameter lookup, so mThermalFps and mThermalWidth keep whatever
			// the previous call left in them. It forces the pop flag to 1.
			if (thermalLevel.equals(THERMAL_LEVEL_3)) {
                //thermalLevel is 3, pop up the thermalLevel directly.
                mIsPopThermalWindow = 1;
            } else {
                int isParamsObtained = getThermalOutParams(thermalLevel);
                if (isParamsObtained < 0) {
                    if (level == 0) {
                        Log.w(TAG, "getThermalParams failed, thermalLevel is 0, use the old thermal plan");
                        return ret;
                    }
                    Log.w(TAG, "getThermalParams failed, thermalLevel is: " + thermalLevel);
                    // Returning true here still counts as handled. onReceive then returns early
                    // and ignores any vr_fps or vr_ratio_width extras in the same broadcast.
                    return true;
                }
            }
            //set the frame rate of the app which type is 6dof
            String isAppType6dof = getMetaData(APP_DOF_META_DATA_NAME);
            // The 6dof frame-rate override applies only on the initial query. hvr.6dofapp.fps must
            // be integer text when set, otherwise parseInt throws. When it is empty, 30 is used.
            if (isAppType6dof.equals("6dof") && isInitialQuery == true) {
                String temperaturePropFps = SystemProperties.get("hvr.6dofapp.fps");
                if (!temperaturePropFps.isEmpty()) {
                    mThermalFps = Integer.parseInt(temperaturePropFps);
                } else {
                    mThermalFps = DEFAUT_6DOF_APP_FPS;
                }
                Log.i(TAG, "app type is 6dof, fps1 set to " + mThermalFps);
            }
			// judge the phone need fps and resolution change or not
			Log.i(TAG, "lastLevel: " + mlastLevel + ", current thermalLevel: " + level);
			// Level 3 always notifies. Other levels notify only on a later broadcast, when the pop
			// flag is 1 and the level did not drop since the last call. Level 1 additionally
			// requires mTimeInterval <= 5. mTimeInterval stays -1 when no start time was ever
			// parsed, so that case also notifies.
			if (level == 3 || (!isInitialQuery && mIsPopThermalWindow == 1 && level >= mlastLevel)) {
                if (level != 1) {
                    //notify the thermal event to the application
                    notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 0, Integer.parseInt(thermalLevel));
                } else {
                    //pop up thermal window when the time interval(vr start and thermal notice) is smaller than 5 mins.
                    Log.i(TAG, "mTimeInterval: " + mTimeInterval);
					if (mTimeInterval <= 5) {   // means that vr start and thermal notice time interval is less than 5 mins
                        notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 0, Integer.parseInt(thermalLevel));
                    }
                }
            }
			// The stored level is the shifted one, after the -10, so comparisons use 0 to 3.
			mlastLevel = level;

			// Width and fps are sent only when both are inside [128, 2048] and [15, 75]. The -1
			// reset values in getThermalOutParams always fail this test. Width is sent before fps.
			if (mThermalWidth >= THERMAL_MIN_WIDTH && mThermalWidth <= THERMAL_MAX_WIDTH && mThermalFps >= THERMAL_MIN_FPS && mThermalFps <= THERMAL_MAX_FPS) {
				Log.i(TAG, "lastRatioWidth: " + mlastRatioWidth + ", current thermalWidth: " + mThermalWidth);
				notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 2, mThermalWidth);
				Log.i(TAG, "NotifyEventReflect mThermalFps: " + mThermalFps);
				notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 1, mThermalFps);
				mlastRatioWidth = mThermalWidth;
            } else {
                Log.w(TAG, "thermal width or fps is invalid, mThermalWidth: " + mThermalWidth + ", mThermalFps: " + mThermalFps);
            }

            ret = true;
            return ret;
        }

        public static void setThermalInParams(String helmetType, String phoneType) {
            // set thermal algorithms in plan
            String appType = getMetaData(APP_TYPE_META_DATA_NAME);
            // Any type other than game, video or launcher is reported as default.
            if(appType == null || (!appType.equals("game") && !appType.equals("video") && !appType.equals("launcher"))) {
                appType = "default";
            }
			Log.i(TAG, "helmetType: " + helmetType + " phoneType: " + phoneType + " mAppType: " + appType);
            if (mThermalInParamsMap != null && helmetType != null && phoneType != null) {
                mThermalInParamsMap.put(THERMAL_HELMET_TYPE, helmetType);
                mThermalInParamsMap.put(THERMAL_PHONE_TYPE, phoneType);
                mThermalInParamsMap.put(THERMAL_APP_TYPE, appType);
                Log.i(TAG, "mThermalInParamsMap: " + mThermalInParamsMap);
            } else {
				Log.w(TAG, "setThermalInParams, mThermalInParamsMap is empty.");
			}
        }

		synchronized private static int getThermalOutParams(String thermalLevel) {

            int isParamsObtained = -1;
            // The outputs are reset first, so a failed lookup leaves them at -1 rather than at the
            // values from the previous level.
            mThermalFps = -1;
            mThermalWidth = -1;
            mIsPopThermalWindow = -1;

            if (mThermalInParamsMap == null || mThermalInParamsMap.size() == 0) {
				Log.w(TAG, "mThermalInParamsMap is empty!");
				return isParamsObtained;
            }

            // Only the first non-null reply is kept. Later setThermalInParams calls do not cause a
            // refetch in this class.
            if (mThermalOutParamsMap == null) {
                mThermalOutParamsMap = VrParamsRequester.getInstance().requestThermalParams(mThermalInParamsMap);
                Log.i(TAG, "mThermalOutParamsMap: " + mThermalOutParamsMap);
            }

            if(mThermalOutParamsMap == null || mThermalOutParamsMap.size() == 0){
                return isParamsObtained;
            }

            // Each key read for a level must be present in the reply, because the Integer values
            // are unboxed straight into int fields.
            if (thermalLevel.equals(THERMAL_LEVEL_0)) {
                mThermalFps = mThermalOutParamsMap.get(THERMAL_PRI_FRAMERATE_TYPE);
                mThermalWidth = mThermalOutParamsMap.get(THERMAL_PRI_WIDTH_TYPE);
            } else if (thermalLevel.equals(THERMAL_LEVEL_1)) {
                mThermalFps = mThermalOutParamsMap.get(THERMAL_LEVEL_1_PRI_FRAMERATE_TYPE);
                mThermalWidth = mThermalOutParamsMap.get(THERMAL_LEVEL_1_PRI_WIDTH_TYPE);
                mIsPopThermalWindow = mThermalOutParamsMap.get(THERMAL_LEVEL_1_POP_TYPE);
            } else if (thermalLevel.equals(THERMAL_LEVEL_2)) {
                mThermalFps = mThermalOutParamsMap.get(THERMAL_LEVEL_2_PRI_FRAMERATE_TYPE);
                mThermalWidth = mThermalOutParamsMap.get(THERMAL_LEVEL_2_PRI_WIDTH_TYPE);
                mIsPopThermalWindow = mThermalOutParamsMap.get(THERMAL_LEVEL_2_POP_TYPE);
            } else {
                Log.i(TAG, "thermalLevel is invalid: " + thermalLevel);
                return isParamsObtained;
            }
            Log.i(TAG, "use the thermal params queried from the vrservice, mThermalFps: "
                      + mThermalFps + ", mThermalWidth:" + mThermalWidth
                      + ", mIsPopThermalWindow:" + mIsPopThermalWindow);
            isParamsObtained = 0;

            return isParamsObtained;
        }

        private static String getThermalLevel(String levelIn) {
            String level = levelIn;
            try {
                int thermalLevel = Integer.parseInt(levelIn);
                // Same shift as in notifyThermalEvent: 12 becomes "2". Values below 11 and
                // non-numeric text are returned unchanged.
                if (thermalLevel >= 11) {
                    thermalLevel = thermalLevel - 10;
                    Log.i(TAG, "thermalLevel is: " + levelIn);
                    level = String.valueOf(thermalLevel);
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "Integer.parseInt Error!");
            }
            return level;
        }

        public static void setFoveatedRenderOn(int isOn) {
            Log.i(TAG, "Foveated render mode is " + isOn);
            mIsFoveatedRenderOn = isOn;
        }

        public static void processLockFrequency(String thermalLevel) {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }

            Map<String, String> juge_params = new HashMap<String, String>();
            String type = getMetaData(APP_TYPE_META_DATA_NAME);

			// set the app type
            if(type == null || (!type.equals("game") && !type.equals("video") && !type.equals("launcher"))) {
                type = "default";
            }
            // With foveated rendering on, video and launcher apps ask to unlock instead of lock.
            // Every other combination sends lockFrequency.
            if(mIsFoveatedRenderOn == 1 && (type.equals("video") || type.equals("launcher"))) {
                juge_params.put(CMD_TYPE, "unLockFrequency");
			} else {
				juge_params.put(CMD_TYPE, "lockFrequency");
            }
            juge_params.put(THERMAL_APP_TYPE, type);
            juge_params.put(THERMAL_LEVEL, getThermalLevel(thermalLevel));
            juge_params.put(THERMAL_APP_NAME, mAppActivity.getPackageName());

            Map<String, String> resultPram = VrParamsRequester.getInstance().sendCommand(juge_params);
            Log.i(TAG, "resultPram: " + resultPram);
        }

        public static void lockFrequencyFoveatedMode(String thermalLevel) {
            if (mAppActivity == null) {
                return;
            }

            Map<String, String> juge_params = new HashMap<String, String>();
            String type = getMetaData(APP_TYPE_META_DATA_NAME);

            if(type == null || (!type.equals("game") && !type.equals("video") && !type.equals("launcher"))) {
                type = "default";
            }
            if(type.equals("video") || type.equals("launcher")) {    //Foveated render mode
                juge_params.put(CMD_TYPE, "lockFrequency");
                juge_params.put(THERMAL_APP_TYPE, type);
                juge_params.put(THERMAL_LEVEL, getThermalLevel(thermalLevel));
                juge_params.put(THERMAL_APP_NAME, mAppActivity.getPackageName());

                VrParamsRequester.getInstance().sendCommand(juge_params);
            }
        }

        public static void unlockFrequencyFoveatedMode(String thermalLevel) {
			if (mAppActivity == null) {
                return;
            }

            Map<String, String> juge_params = new HashMap<String, String>();
            String type = getMetaData(APP_TYPE_META_DATA_NAME);

            if (type == null || (!type.equals("game") && !type.equals("video") && !type.equals("launcher"))) {
                type = "default";
            }
            if(type.equals("video") || type.equals("launcher")) {    //Foveated render mode
                juge_params.put(CMD_TYPE, "unLockFrequency");
                juge_params.put(THERMAL_APP_TYPE, type);
                juge_params.put(THERMAL_LEVEL, getThermalLevel(thermalLevel));
                juge_params.put(THERMAL_APP_NAME, mAppActivity.getPackageName());

                VrParamsRequester.getInstance().sendCommand(juge_params);
            }
      }

        /**
         * Send a message to vr service , to get vr start time.
         */
        public static void getVrStartTimeFromService() {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }
            Map<String, String> paramTime =  VrParamsRequester.getInstance().queryVrStartTime();
            Log.i(TAG, "resultPramTime: " + paramTime);
            String vrStartTime = null;
            if (paramTime != null) {
                for (Map.Entry<String, String> entry : paramTime.entrySet()) {
					if (entry.getKey().equals("vr_start_time")) {
                        vrStartTime = entry.getValue();
                        Log.i(TAG, "vr Start Time:" + vrStartTime);
                        break;
                    }
                }
            }
            if (vrStartTime != null) {
                // The start time must match this colon-separated pattern. On a parse failure the
                // previous mVrStartTime is kept.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                try{
                    mVrStartTime = formatter.parse(vrStartTime);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * get current time, cauculate the time between vr startup and now, unit is mins.
         */
        public static void getTimeIntervalFromStart () {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }
            if (mVrStartTime != null) {
                Date currentTime = new Date();
                //calculate the time interval, unit is minute
				mTimeInterval =  ((currentTime.getTime() - mVrStartTime.getTime()) / (float) (60000));

            }
        }

		/**
		 * Returns "" when the key is absent or the lookup throws. Returns null only when there is
		 * no activity. Callers comparing with equals rely on the non-null case.
		 */
		public static String getMetaData(String metaDataName) {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return null;
            }
            String metaDataValue = "";
            PackageManager pm = mAppActivity.getPackageManager();
			try {
                ApplicationInfo appInfo = pm.getApplicationInfo(mAppActivity.getPackageName(),
                PackageManager.GET_META_DATA);

                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    metaDataValue = metaData.getString(metaDataName);
                    Log.i(TAG, "Get metaDataValue is : " + metaDataValue);
                    if (metaDataValue == null) {
                        metaDataValue = "";
                    }
                }
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
            return metaDataValue;
        }
    }

	static class DifferentDisplay extends Presentation {
		SurfaceView surfaceView = null;
		private Context mContext;
		public DifferentDisplay(Context context, Display display) {
			super(context, display);
			this.mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			surfaceView = new SurfaceView(mContext);
			setContentView(surfaceView);
			surfaceView.getHolder().addCallback(callback);

			Log.i("DifferentDisplay", " DifferentDislay  onCreate");

		}

		public Surface getSurface()
		{
			// Valid only after show() has run onCreate. Before that, surfaceView is null.
			return surfaceView.getHolder().getSurface();
		}
	}
}
