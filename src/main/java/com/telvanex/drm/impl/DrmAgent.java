/*
 * Sets up the native DRM layer once per process and answers device-ID and version queries from it.
 * Each static query calls ensureReady, which first runs initialize and then polls
 * JniDrmManager.isOsTampered until it stops returning ERROR_NOT_INITIALIZED. initialize waits for
 * the ProvisioningThread, which is started by the static block on SDK levels above 17. It then
 * copies the license asset, stores the context, calls the native Init, and creates the broadcast
 * receiver. The static flags initialized and osChecked are read and set under the DrmAgent.class
 * lock, so each phase completes at most once. Instances hold one native content handle plus
 * descriptive strings, which release frees.
 */
package com.telvanex.drm.impl;

import android.content.Context;

import com.telvanex.common.HttpUtils;
import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.Map;

public class DrmAgent implements VOCommonDrmAgent {

  /** DRM system type */
  public enum EDrmType {
    DRM_TYPE_UNKNOWN("UNKNOWN"),
    DRM_TYPE_PLAYREADY("PLAYREADY"),
    DRM_TYPE_WIDEVINE("WIDEVINE"),
    DRM_TYPE_VODRM("VODRM"),
    DRM_TYPE_VERIMATRIX("VERIMATRIX"),
    DRM_TYPE_MARLIN("MARLIN");

    /**
     * toString returns this label, so DRM_TYPE_PLAYREADY prints as "PLAYREADY".
     */
    private String label;

    private EDrmType(String _label) {
      label = _label;
    }

    public final String toString() {
      return label;
    }
  }

  public enum EDrmFrameworkConfigurationKey {
    DRM_KEY_NETWORK_TIMEOUT,
    DRM_KEY_VODRM_HEAD_END_URL,
    DRM_KEY_HOUSE_HOLD
  }

  /**
   * Native content handle; -1 means no handle is held. releaseHandle sets it to -1 after
   * disposing.
   */
  protected int contentHandle;

  private String contentId;
  private String deviceId;
  private String drmVersion;
  private String keyServerUrl;
  private String licenseUrl;
  private String sessionId;
  private String[] fileNames;
  private String[] serverUrls;

  /**
   * Set only after the tamper check has returned a status other than ERROR_NOT_INITIALIZED, or
   * after that wait was interrupted.
   */
  private static boolean osChecked = false;

  /**
   * Set only after every step of initialize succeeds, so a failed attempt is retried in full on
   * the next call.
   */
  private static boolean initialized = false;
  /**
   * Assigned only when sdkVersion is above 17; on lower levels it stays null and initialize skips
   * it.
   */
  private static ProvisioningThread clockMonitor;

  /**
   * Get the device unique id.
   *
   * @param context application context
   */
  public static String getDeviceUniqueId(
      Context context, VOPlayer.PlayerIdType playerIdType) throws VOException {
    // initialize
    ensureReady(context);

    // A null entry means the native call produced nothing usable and is reported as a general
    // failure.
    Map.Entry<VOStatusCode, String> result = JniDrmManager.GetDeviceUniqueID(playerIdType);
    if (result == null) {
      throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
    }

    // Any status other than SUCCESS is handed to throwVOException before the value is returned.
    switch (result.getKey()) {
      case SUCCESS:
        break;
      default:
        DrmHelperUtils.throwVOException(result.getKey());
    }

    return result.getValue();
  }

  /**
   * -1 marks an absent handle, so a second dispose of the same agent is skipped.
   */
  private synchronized void disposeContent(int handle) {
    if (handle != -1) {
      JniDrmManager.DisposeContentHandler(handle);
    }
  }

  /**
   * Returns whether an error must be rethrown. A missing permission is only fatal when the DRM
   * version contains "_PR_", "_WVPR_" or "_PRWV_".
   */
  private static boolean isFatalError(VOStatusCode e) {
    // Every status other than a missing permission is fatal. A missing permission is tolerated if
    // the version lookup returns null or a null value.
    if (e == VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION) {
      Map.Entry<VOStatusCode, String> result = JniDrmManager.GetDrmVersion();
      if (result != null
          && result.getValue() != null
          && (((String) result.getValue()).contains("_PR_")
              || ((String) result.getValue()).contains("_WVPR_")
              || ((String) result.getValue()).contains("_PRWV_"))) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  private static void ensureReady(Context context) throws VOException {
    initialize(context);

    try {
      DrmHelperUtils.checkPermissions();
    } catch (VOException e) {
      // Non-fatal permission errors are dropped so the tamper check below still runs.
      if (isFatalError(e.getStatusCode())) {
        throw e;
      }
    }

    synchronized (DrmAgent.class) {
      if (osChecked) {
        return;
      }

      // The budget is 6000 ms with a 50 ms sleep between polls, which allows about 120 polls
      // before giving up.
      long timeToExit = 1000 * 6;

      long t0 = System.currentTimeMillis();
      long t1 = System.currentTimeMillis();

      boolean isInitialized = false;

      while ((t1 - t0) < timeToExit && isInitialized == false) {
        VOStatusCode testResult = JniDrmManager.isOsTampered();

        // Any result except ERROR_NOT_INITIALIZED, including a tamper report, ends the wait; only
        // readiness is checked here.
        if (VOStatusCode.ERROR_NOT_INITIALIZED != testResult) {
          isInitialized = true;
          break;
        }

        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          // An interrupt ends the wait as if ready, so osChecked is set without a ready status.
          isInitialized = true;
        }

        t1 = System.currentTimeMillis();
      }
      // Reached only when 6 seconds pass and every poll returned ERROR_NOT_INITIALIZED.
      if (isInitialized == false) {
        throw new VOException(VOStatusCode.ERROR_NOT_INITIALIZED);
      }

      osChecked = true;
    }
  }

  /**
   * Get DRM version.
   *
   * @param context application context
   */
  public static String fetchDrmVersion(Context context) throws VOException {
    // initialize
    ensureReady(context);

    Map.Entry<VOStatusCode, String> result = JniDrmManager.GetDrmVersion();
    if (result == null) throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);

    if (result.getKey() != VOStatusCode.SUCCESS)
      DrmHelperUtils.throwVOException(result.getKey());

    return result.getValue();
  }

  /** Initializes DRM. */
  public static void initialize(Context context) throws VOException {
    synchronized (DrmAgent.class) {
      if (context == null) {
        throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
      } else if (initialized) {
        return;
      }

      long timeToExit = 1000 * 6;

      long t0 = System.currentTimeMillis();
      long t1 = System.currentTimeMillis();

      boolean provisionFinished = false;

      while ((t1 - t0) < timeToExit && provisionFinished == false) {
        // On SDK 17 and below no provisioning is needed, so the loop ends on its first pass.
        if (HttpUtils.sdkVersion <= 17) {
          provisionFinished = true;
        } else if (true == clockMonitor.isProvisioned()) {
          provisionFinished = true;
        }

        if (provisionFinished == false) {
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            // An interrupt stops the wait early, but the check below still throws if provisioning
            // is incomplete.
            provisionFinished = true;
          }
        }

        t1 = System.currentTimeMillis();
      }

      // wait time out
      if (HttpUtils.sdkVersion > 17) {
        // Reached after the 6-second limit or an interrupt; without provisioning, initialization
        // fails and initialized stays false.
        if (!clockMonitor.isProvisioned()) {
          throw new VOException(VOStatusCode.ERROR_NOT_INITIALIZED);
        }
      }

      try {
        // Holding the application context keeps the stored reference from pinning a shorter-lived
        // context.
        context = context.getApplicationContext();

        // Copy the bundled license file into the application folder
        try {
          // A failed copy does not stop initialization.
          DrmHelperUtils.moveAssetFileInApplicationFolder(context, "quickplayer.lic", null);
        } catch (VOException e2) {
          // Ignored
        }

        // Store the context to get the internal application storage folder
        DrmHelperUtils.setContext(context);

        // Init DRM
        JniDrmManager.Init(DrmHelperUtils.useAndroidXDependencies());

        try {
          DrmHelperUtils.checkPermissions(context, true);
        } catch (VOException e) {
          if (isFatalError(e.getStatusCode())) {
            throw e;
          }
        }
        // Creates the receiver singleton, which registers itself only when the player version is
        // VERSION_2.
        DrmBroadcastReceiver.getInstance();
        JniDrmManager.GetOPID(); // Generate the OPID now
        // Set last, so any exception above leaves the flag false.
        initialized = true;
      } catch (VOException e) {
        // VOExceptions keep their original status, and any other exception becomes
        // ERROR_GENERAL_FAILURE.
        throw e; // rethrow the original exception
      } catch (Exception e) {
        throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
      }
    }
  }

  @Override
  protected void finalize() {
    // Finalization releases the agent, so an agent that was never released still frees its native
    // handle.
    release();
  }

  /** Disposes the native content handle */
  private synchronized void releaseHandle() {
    // Resetting to -1 after disposing makes repeated release calls, explicit and then from
    // finalize, skip the native dispose.
    disposeContent(this.contentHandle);
    this.contentHandle = -1;
  }

  public static boolean usesAndroidXDependencies() {
    return DrmHelperUtils.useAndroidXDependencies();
  }

  /**
   * Appends each element followed by "; ", so {"a", null} gives "a; ; ". Null entries are replaced
   * with "" in the caller's array. A null or empty array gives null.
   */
  public synchronized String joinStrings(String[] strArr) {
    if (strArr == null || strArr.length <= 0) {
      return null;
    }
    String s = "";
    for (int i = 0; i < strArr.length; ++i) {
      if (strArr[i] == null) {
        strArr[i] = "";
      }
      s = s.concat(strArr[i] + "; ");
    }
    return s;
  }

  /**
   * Returns the stored array reference itself, so callers can change its elements.
   */
  public String[] getServerUrls() {
    return serverUrls;
  }

  public String getLicenseUrl() {
    return licenseUrl;
  }

  public String[] getFileNames() {
    return fileNames;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getKeyServerUrl() {
    return keyServerUrl;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDrmVersion() {
    return drmVersion;
  }

  public String getContentId() {
    return contentId;
  }

  /** Releases this agent */
  public void release() {
    // delete the content from the system cache
    DrmHelperUtils.deleteContentCache(this);
    // The cache entry is deleted before the handle is disposed.
    releaseHandle();
  }

  static {
    // Starts provisioning at class load, so it is already running by the time initialize waits on
    // it.
    if (HttpUtils.sdkVersion > 17) {
      clockMonitor = ProvisioningThread.getInstance();

      if (clockMonitor != null) {
        clockMonitor.start();
      }
    }
  }
}
