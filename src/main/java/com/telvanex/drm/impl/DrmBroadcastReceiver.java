/*
 * Singleton BroadcastReceiver that forwards device events to the native DRM layer through
 * JniDrmManager. The constructor builds one IntentFilter covering USB, headset, HDMI, TV-out,
 * battery, power and connectivity actions and stores it in the filters table. Register attaches
 * that filter using the context held by DrmHelperUtils, so that context must be set first, and
 * then requests the Bluetooth A2DP profile proxy. onReceive sends power changes after a delay,
 * sends connectivity as a boolean, and flattens the extras of every other action into a string.
 * Static helpers query or toggle Bluetooth and read or write Settings.System strings through the
 * same stored context.
 */
package com.telvanex.drm.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.telvanex.voplayer.VOPlayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

class DrmBroadcastReceiver extends BroadcastReceiver {
  /**
   * The Bluetooth profile proxy is used only on API 11 and above.
   */
  private static final boolean profileProxySupported = Build.VERSION.SDK_INT >= 11;

  private static DrmBroadcastReceiver instance = null;

  /**
   * Source of the keys in filters; the constructor stores its single filter under key 1.
   */
  private int filterCounter = 0;

  private BluetoothAdapter bluetoothAdapter = null; // Obtained lazily
  private A2dpServiceListener profileListener = null;
  /**
   * True once getProfileProxy has been called; shutDownReceiver clears it so that the next call
   * requests the proxy again.
   */
  private boolean profileRequested = false;

  /**
   * Maps an Integer key to an IntentFilter, and Register attaches every entry.
   */
  private Hashtable filters = new Hashtable();

  private DrmBroadcastReceiver() {
    IntentFilter filter = new IntentFilter();

    filter.addAction("android.intent.action.UMS_CONNECTED");
    filter.addAction("android.intent.action.UMS_DISCONNECTED");
    filter.addAction("android.intent.action.HEADSET_PLUG");
    filter.addAction("android.intent.action.HDMI_PLUGGED");

    filter.addAction("com.motorola.intent.action.externaldisplaystate");

    // SonyEricsson
    filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");

    filter.addAction("android.intent.action.HDMI_AUDIO_PLUG");

    filter.addAction("android.intent.action.ACTION_UMS_CONNECTED");
    filter.addAction("android.intent.action.ACTION_HEADSET_PLUG");
    filter.addAction("android.intent.action.TVOUT_PLUG");

    filter.addAction("android.intent.action.ACTION_USB_DEVICE_DETACHED");
    filter.addAction("android.intent.action.ACTION_USB_ACCESSORY_ATTACHED");

    filter.addAction("andorid.intent.action.BATTERY_LOW");

    filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
    filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");

    // This action is handled separately in onReceive, where it becomes a connected or disconnected
    // flag.
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

    filters.put(new Integer(++filterCounter), filter);
  }

  /**
   * Broadcasts one of the actions registered above with an int extra. Once the receiver is
   * registered, onReceive forwards it, so i = 5 reaches SetEventKey as ";DxNum=5". Nothing is sent
   * without a stored context.
   */
  static void SendTestEvent(int i) {
    Context context = DrmHelperUtils.getContext();
    if (context == null)
      return;

    Intent intent = new Intent("andorid.intent.action.BATTERY_LOW");

    intent.putExtra("DxNum", i);
    context.sendBroadcast(intent);
  }

  /**
   * Returns true only once the A2DP proxy has been requested. A thread without a Looper gets false
   * even after an earlier request. Below API 11 the method returns false even when an adapter
   * exists.
   */
  private boolean ensureBluetoothReady() {
    boolean requested = false;

    Looper myLooper = Looper.myLooper();
    if (null == myLooper) return false;

    if (profileRequested) {
      return true;
    }

    if (bluetoothAdapter == null) {
      try {
        // The adapter is fetched once and cached. A SecurityException leaves it null and returns
        // false, so the next call tries again.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      } catch (SecurityException e) {
        return false;
      }
    }

    if (bluetoothAdapter == null)
      return false;

    if (profileProxySupported) {
      try {
        profileListener = new A2dpServiceListener();

        Context context = DrmHelperUtils.getContext();
        // The proxy is delivered to profileListener asynchronously, so a true return does not mean
        // the proxy is connected yet.
        bluetoothAdapter.getProfileProxy(
            context, profileListener, BluetoothProfile.A2DP);
        requested = true;
        profileRequested = true;
      } catch (SecurityException e) {
      }
    }

    return requested;
  }

  /**
   * Creates the instance on first use but registers it only for VERSION_2 players. Otherwise,
   * registration happens through reset or an explicit Register call.
   */
  public static DrmBroadcastReceiver getInstance() {
    if (instance == null) {
      instance = new DrmBroadcastReceiver();

      if (VOPlayer.getPlayerVersion() == VOPlayer.PlayerVersion.VERSION_2)
        instance.Register();
    }
    return instance;
  }

  /**
   * Returns null when the setting is absent or when any exception occurs, such as a missing stored
   * context.
   */
  public static String getSettingString(String name) {
    String retValue = null;
    try {
      Context context = DrmHelperUtils.getContext();
      ContentResolver configResolver = context.getContentResolver();
      retValue = Settings.System.getString(configResolver, name);
    } catch (Exception e) {
      // Don't crash the app just because the system value can't be read
    }
    return retValue;
  }

  /**
   * Returns false when the proxy could not be requested; otherwise it returns the listener's
   * playing state. A SecurityException is reported as true.
   */
  public static boolean isBluetoothStreaming() {
    boolean success;

    DrmBroadcastReceiver instance = getInstance();
    success = instance.ensureBluetoothReady();
    if (!success)
      return success;

    try {
      if (profileProxySupported) {
        return instance.profileListener.isPlaying();
      } else
        success = instance.bluetoothAdapter.isEnabled();
    } catch (SecurityException e) {
      // No permissions? I guess the phone can be on or off, we'll never know
      success = true;
    }
    return success;
  }

  /**
   * Unregisters the current instance if one exists, then registers the same singleton again. The
   * IllegalArgumentException covers a receiver that was never registered.
   */
  public static void reset() {
    if (instance != null) {
      Context context = DrmHelperUtils.getContext();
      try {
        context.unregisterReceiver(instance);
      } catch (IllegalArgumentException e) {
        // Not registered
      }
    }

    instance = getInstance();
    instance.Register();
  }

  /**
   * Reports the outcome as the strings "success" or "fail". Any exception, such as a missing
   * stored context or a rejected write, gives "fail".
   */
  public static String setSettingString(String name, String value) {
    try {
      Context context = DrmHelperUtils.getContext();
      ContentResolver configResolver = context.getContentResolver();
      Settings.System.putString(configResolver, name, value);
      return "success";
    } catch (Exception e) {
      // Don't crash the app just because the system value can't be written
    }
    return "fail";
  }

  /**
   * Returns the result of adapter.enable() once the proxy is requested; a SecurityException is
   * reported as true.
   */
  public static boolean startBluetooth() {
    boolean success;

    DrmBroadcastReceiver instance = getInstance();
    success = instance.ensureBluetoothReady();
    if (!success)
      return success;

    try {
      success = instance.bluetoothAdapter.enable();
    } catch (SecurityException e) {
      success = true;
    }

    return success;
  }

  /**
   * Mirrors startBluetooth and uses disable(); it returns false whenever ensureBluetoothReady
   * fails.
   */
  public static boolean stopBluetooth() {
    boolean success;

    success = getInstance().ensureBluetoothReady();
    if (!success)
      return success;

    try {
      success = instance.bluetoothAdapter.disable();
    } catch (SecurityException e) {
      success = true;
    }

    return success;
  }

  /**
   * Without a stored context no filter is registered, but the Bluetooth proxy is still requested.
   */
  public void Register() {
    Context context = DrmHelperUtils.getContext();

    if (context != null) {
      Enumeration<?> list = filters.keys();
      while (list.hasMoreElements()) {
        Integer key = (Integer) list.nextElement();
        IntentFilter filter = (IntentFilter) filters.get(key);
        context.registerReceiver(this, filter);
      }
    }

    // Request the Bluetooth A2DP profile proxy
    ensureBluetoothReady();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent is ignored.
    if (intent == null)
      return;

    String event = intent.getAction();

    // Power changes are reported after a one second delay on a separate thread.
    if (event.equals("android.intent.action.ACTION_POWER_CONNECTED")
        || event.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
      Thread thread =
          new Thread(
              new Runnable() {
                @Override
                public void run() {
                  try {
                    // The event is sent about one second after the broadcast, off the receiver
                    // thread, so onReceive returns at once.
                    Thread.sleep(1000);
                  } catch (InterruptedException e) {
                    // Ignored
                  }
                  try {
                    // The power event is sent with an empty value and a fixed key, whichever of
                    // the two power actions arrived.
                    JniDrmManager.SetEventKey("dx.action.POWER_CHANGE", "");
                  } catch (UnsatisfiedLinkError ule) {
                    // Swallow this exception missing library code will cause its own problems, no need to make things worse
                  }
                }
              });
      thread.start();

      return;
    }

    if (event.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
      ConnectivityManager manager =
          (ConnectivityManager)
              context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = manager.getActiveNetworkInfo();
      // No active network counts as disconnected, and connecting counts as connected.
      boolean state = ni != null && ni.isConnectedOrConnecting();

      try {
        JniDrmManager.NetworkConnectionChanged(state);
      } catch (UnsatisfiedLinkError ule) {
        // Swallow this exception missing library code will cause its own problems, no need to make things worse
      }
      return;
    }

    // Flattens the extras in key order into ";key=value" pairs. For example, extras {state=1} give
    // ";state=1", and no extras give "". A null key stops the loop.
    String result = "";
    Bundle extraData = intent.getExtras();
    if (extraData != null) {
      Object key = null;

      Iterator<?> list = extraData.keySet().iterator();
      while (list.hasNext()) {
        key = list.next();

        if (key != null)
          result += ";" + key + "=" + extraData.get((String) key);
        else
          break;
      }
    }

    try {
      // Every other registered action is forwarded with its own action string and the flattened
      // extras.
      JniDrmManager.SetEventKey(event, result);
    } catch (UnsatisfiedLinkError ule) {
      // Swallow this exception missing library code will cause its own problems, no need to make things worse
    }
  }

  /**
   * Closes the A2DP proxy only if the listener already holds one, then unregisters. Clearing
   * profileRequested lets Register request the proxy again later.
   */
  public void shutDownReceiver() {
    if (profileProxySupported && bluetoothAdapter != null) {
      BluetoothA2dp a2dp = profileListener.getA2dpProxy();
      if (a2dp != null) {
        bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
      }
      profileRequested = false;
    }
    try {
      Context context = DrmHelperUtils.getContext();
      context.unregisterReceiver(this);
    } catch (IllegalArgumentException e) {
      // Not registered
    }
  }
}
