/*
 * Exchanges device and codec data with remote services and caches the answers in
 * SharedPreferences. RequestThread does all network work on a background thread in one of three
 * modes: 0 uploads device and benchmark details, 1 fetches the codec exception type, and 2 uploads
 * experience-evaluation limits. Each request carries a SHA-256 payload hash built by
 * computeSignature. getCodecExceptionType starts a mode-1 thread, waits up to five seconds on a
 * semaphore and then reads the value the thread stored, while sendMarketInfo and
 * sendExperienceEvaluation start threads without waiting. isActivationStale compares the OS
 * release and SDK version saved after a successful market-info upload with the current ones.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.telvanex.common.HttpUtils;
import com.telvanex.common.HttpUtils.HttpResponse2;

/**
 * Fragmentation manager
 */
class VOFragmentationManager {

    /**
     * mode selects the work in run: 0 market info, 1 codec exception, 2 experience evaluation; any
     * other value sends nothing but still releases the semaphore.
     */
    private final static class RequestThread extends Thread {

        private String sdkVersion = null;

        private int mode = -1;

        /**
         * Read only by mode 2; they stay -1 when the other constructor is used.
         */
        private int failLimit = -1;
        private int successLimit = -1;

        private Context context = null;
        private Semaphore semaphore = null;
        private String packageName = null;

        /**
         * Used by sendMarketInfo with a null semaphore and by getCodecExceptionType with one;
         * packageName stays null here and is read only in mode 2.
         */
        RequestThread(final Context context, final String sdkVersion, final int mode, final Semaphore semaphore) {
            this.context = context;
            this.sdkVersion = sdkVersion;
            this.mode = mode;
            this.semaphore = semaphore;
        }

        /**
         * Always mode 2 with no semaphore, so nothing waits on this thread.
         */
        RequestThread(final Context context, final String sdkVersion, final int failLimit, final int successLimit) {
            this.context = context;
            this.sdkVersion = sdkVersion;
            packageName = context.getPackageName();
            this.mode = 2;
            this.semaphore = null;
            this.successLimit = successLimit;
            this.failLimit = failLimit;
        }

        @Override
        public final void run() {
            // Mode 0 sends nothing unless ensureCpuBenchmark reports the benchmark available; the
            // payload includes its score.
            if (0 == mode) {
                final boolean cpubenchAvailable = VOSystemInfoRetriever.ensureCpuBenchmark();
                if (cpubenchAvailable) {
                    Context contextString = context;
                    final VOSystemInfo systemInfoRetriever = VOSystemInfoRetriever.getSystemInfo(contextString);

                    String sdkVersionString = sdkVersion;

                    // Spaces become underscores, then the model is URL-encoded; if UTF-8 encoding
                    // threw, the underscored text would be used unencoded.
                    final String deviceStringModel = systemInfoRetriever.deviceModel.replace(" ", "_");
                    String pathEncoded = deviceStringModel;
                    try {
                        // Encode URL device model string
                        pathEncoded = URLEncoder.encode(deviceStringModel, "UTF-8");
                    } catch (final UnsupportedEncodingException e4) {

                    }
                    final String apilevel = "" + android.os.Build.VERSION.SDK_INT;
                    // Example: SDK "3_2", model "X_1" and API 30 give "/3_2/X_1/30/"; the same
                    // path is appended to the URL and signed.
                    final String path = "/" + sdkVersionString + "/" + pathEncoded + "/" + apilevel + "/";

                    // Send Market Info
                    String marketurl = "https://market-info.example/v1/market_info";
                    // Build market data payload

                    String data = "ColorFormat=0x" + Integer.toHexString(systemInfoRetriever.codecColorFormat) + "\n";
                    // The payload is newline-separated lines whose last line has no trailing
                    // newline. Its exact text and length feed the signature, so any change here
                    // changes the hash.
                    data = data + "CodecName=" + systemInfoRetriever.codecName + "\n";
                    data = data + "ScreenWidth=" + systemInfoRetriever.screenWidth + "\n";
                    data = data + "ScreenHeight=" + systemInfoRetriever.screenHeight + "\n";
                    data = data + "CPUCount=" + systemInfoRetriever.cpuCount + "\n";
                    data = data + "CPUFrequency=" + systemInfoRetriever.cpuMaxFrequency + "\n";
                    data = data + "" + systemInfoRetriever.osArch + "\n";
                    data = data + "DevicePlatform=" + systemInfoRetriever.devicePlatform + "\n";
                    data = data + "DeviceBrand=" + android.os.Build.BRAND + "\n";
                    data = data + "GPUBenchmark=" + systemInfoRetriever.gpuTextureUpScore + "\n";
                    data = data + "CPUBenchmark=" + systemInfoRetriever.cpuBenchmarkScore + "\n";
                    data = data + "MemcopyBenchmark=" + systemInfoRetriever.copyBenchmarkScore;

                    final String saltKey = "/v1/market_info";

                    final String finalString = computeSignature(saltKey, path, data);

                    final HashMap headers = new HashMap(0);
                    headers.put("payload-hash", finalString);

                    String uRLString = marketurl + path;
                    final HttpResponse2 response = HttpUtils.request(uRLString, "PUT", data.getBytes(), headers, true);

                    // Only a 2xx answer records the OS release and SDK version that
                    // isActivationStale compares; after a failure, the next check still finds the
                    // activation stale.
                    if (null != response && (response.statusCode >= 200 && response.statusCode < 300)) {
                        final SharedPreferences.Editor editor = context.getSharedPreferences("quickplayerActivationPrefs", 0).edit();
                        editor.putString("lastFrag_OSSignature", android.os.Build.VERSION.RELEASE);
                        editor.putString("lastFrag_SdkVersion", sdkVersion);
                        editor.commit();

                    }
                }
            } else if (1 == mode) {
                Context contextString = context;
                final VOSystemInfo systemInfoRetriever = VOSystemInfoRetriever.getSystemInfo(contextString);
                String sdkVersionString = sdkVersion;
                int failureBuffer = -1;
                // A set override key replaces both network lookups and is cleared after one use,
                // so the next mode-1 request queries the servers again.
                if (null != overrideKey) {
                    // Validate command with the override key, which is used only once
                    failureBuffer = OverrideKeyValidator.validate(context, systemInfoRetriever, sdkVersionString, overrideKey);
                    overrideKey = null;
                } else {

                    // The plain service is tried first, and the secure one only when it yields -1
                    // (no answer, a non-2xx status or a failed body check).
                    failureBuffer = fetchCodecException(systemInfoRetriever, sdkVersionString, false);
                    if (-1 == failureBuffer) {
                        // Fall back to the secure server
                        failureBuffer = fetchCodecException(systemInfoRetriever, sdkVersionString, true);
                    }
                }
                // Store the result
                if (-1 != failureBuffer) {
                    // A -1 result stores nothing, so the earlier cached type and its timestamp
                    // stay in force.
                    final SharedPreferences.Editor editor = context.getSharedPreferences("VOPlayerBenchmarkPrefs", 0).edit();
                    editor.putString("lastFAAS_OSSignature", android.os.Build.VERSION.RELEASE);
                    // The raw VOPlayer version is stored, matching what getCodecExceptionType
                    // compares, not the underscored form used in the path.
                    editor.putString("lastFAAS_SdkVersion", VOPlayer.getSdkVersion(context));
                    // This time drives the 24-hour re-check in getCodecExceptionType.
                    editor.putLong("lastFAAS_RequestTime", System.currentTimeMillis());

                    editor.putInt("lastCodecExceptionType", failureBuffer);
                    editor.commit();

                }
            } else if (2 == mode) {

                final boolean cpubenchAvailable = VOSystemInfoRetriever.ensureCpuBenchmark();
                if (cpubenchAvailable) {
                    Context contextString = context;
                    final VOSystemInfo systemInfoRetriever = VOSystemInfoRetriever.getSystemInfo(contextString);

                    String sdkVersionString = sdkVersion;
                    int failureBuffer = failLimit;
                    int successBuffer = successLimit;
                    String packageNameString = packageName;

                    // The editor is taken before the request but committed only after a 2xx
                    // answer.
                    final SharedPreferences.Editor autoSharedInstance = PreferenceManager.getDefaultSharedPreferences(context).edit();

                    final String deviceStringModel = systemInfoRetriever.deviceModel.replace(" ", "_");
                    String pathEncoded = deviceStringModel;
                    try {
                        // Encode URL device model string
                        pathEncoded = URLEncoder.encode(deviceStringModel, "UTF-8");

                    } catch (final UnsupportedEncodingException e) {

                    }
                    final String apilevel = "" + android.os.Build.VERSION.SDK_INT;

                    // Unlike mode 0, the path ends with the package name, e.g.
                    // "/3_2/X_1/30/com.example.app/".
                    final String path = "/" + sdkVersionString + "/" + pathEncoded + "/" + apilevel + "/" + packageNameString + "/";

                    final String expurl = "https://experience-eval.example/v1/ExperienceEvaluation";
                    // Example: limits 3 and 10 give "limit_fail=3\nlimit_success=10".
                    final String data = "limit_fail=" + failureBuffer + "\n" + "limit_success=" + successBuffer;
                    final String saltKey = "/v1/ExperienceEvaluation";

                    final String finalString = computeSignature(saltKey, path, data);

                    final HashMap headers = new HashMap(0);
                    headers.put("payload-hash", finalString);

                    String uRLString = expurl + path;
                    // Send Request
                    final HttpResponse2 response = HttpUtils.request(uRLString, "PUT", data.getBytes(), headers, false);
                    if (null != response && (response.statusCode >= 200 && response.statusCode < 300)) {

                        autoSharedInstance.putInt("SUCCESS_BUFFER", successBuffer);
                        autoSharedInstance.putInt("FAIL_BUFFER", failureBuffer);
                        autoSharedInstance.commit();

                    }

                }
            }
            // Released after whichever branch ran, whether or not a request was sent or succeeded,
            // so a waiting caller resumes before its timeout.
            if (null != semaphore) semaphore.release();
        }
    }

    // Override key, consumed by the next codec exception request
    private static String overrideKey = null;

    // Get default codec mode for API level
    private static final native int _getDefaultCodecMode(int sdkVersion);

    /**
     * Get the current codec exception (from command to FAAS or command index)
     *
     * @return int codec exception type.
     */
    public static int getCodecExceptionType(final Context context, final boolean forceValidation) {
        // -1 means no codec exception type is known.
        int resp = -1;
        boolean requireValidation = true;
        if (forceValidation) {

            final SharedPreferences prefs = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
            // Check if data available
            if (prefs.contains("lastCodecExceptionType")) {
                // Check fetch time
                long requestTime = prefs.getLong("lastFAAS_RequestTime", 0);
                // A stored type with no request time keeps requireValidation true.
                if (requestTime > 0) {
                    final String sdkVersion = prefs.getString("lastFAAS_SdkVersion", null);
                    final String osVersion = prefs.getString("lastFAAS_OSSignature", null);

                    // Converted from milliseconds to seconds; e.g. a fetch 90,000,000 ms ago gives
                    // 90000 s, above the 86400 s (24 h) limit, so it is fetched again.
                    requestTime = (System.currentTimeMillis() - requestTime) / 1000;
                    // If os version ok and sdk version and less than 24h do nothing
                    requireValidation = !VOPlayer.getSdkVersion(context).equals(sdkVersion) || !android.os.Build.VERSION.RELEASE.equals(osVersion) || (requestTime > 86400);

                }

            }

            // A request is made only when validation is needed and either a network is reported or
            // an override key can answer without one.
            if (requireValidation && (VOFragmentationManager.isNetworkAvailable(context) || overrideKey != null)) {

                // Request check to FAAS and wait 5s max
                final String sdkVersion = VOPlayer.getSdkVersion(context).replace(".", "_");
                // Starts with zero permits, so tryAcquire waits until the thread releases or 5 s
                // pass.
                final Semaphore syncPoint = new Semaphore(0);
                (new VOFragmentationManager.RequestThread(context, sdkVersion, 1, syncPoint)).start();
                // wait for request to finish
                try {
                    // The result is ignored: after a timeout the thread keeps running, and the
                    // read below may still see the previous value, or -1 if none.
                    syncPoint.tryAcquire(5000, TimeUnit.MILLISECONDS);

                } catch (final InterruptedException e) {
                }
                // Get prefs
                final SharedPreferences prefs2 = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
                // Check if data available
                resp = prefs2.getInt("lastCodecExceptionType", -1);

            } else {
                // Get default
                final SharedPreferences prefs2 = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
                // With no stored value this path returns -1.
                if (prefs2.contains("lastCodecExceptionType")) resp = prefs2.getInt("lastCodecExceptionType", -1);

            }
        } else {
            // Get prefs
            final SharedPreferences prefs = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
            // Check if data available
            if (prefs.contains("lastCodecExceptionType"))
                // Check if data available
                resp = prefs.getInt("lastCodecExceptionType", -1);
        }
        return resp;
    }

    /**
     * Returns -1 on a null response, a non-2xx status or a body whose hash does not match.
     */
    private static int fetchCodecException(final VOSystemInfo systemInfo, final String sdkVersion, final boolean secure) {
        int resp = -1;
        final String deviceStringModel = systemInfo.deviceModel.replace(" ", "_");
        String pathEncoded = deviceStringModel;
        String deviceStringBrand = systemInfo.deviceBrand.replace(" ", "_");
        String deviceStringPlatform = systemInfo.devicePlatform.replace(" ", "_");

        final String deviceTVModel = systemInfo.isTV + "";

        try {
            // Encode URL device model string
            pathEncoded = URLEncoder.encode(deviceStringModel, "UTF-8");

        } catch (final UnsupportedEncodingException e4) {

        }
        final String apilevel = android.os.Build.VERSION.SDK_INT + "";
        final String codecName = systemInfo.codecName;
        final String codecColorFormat = systemInfo.codecColorFormat + "";
        final String defaultCodecMode = _getDefaultCodecMode(android.os.Build.VERSION.SDK_INT) + "";
        // Ten segments with no leading slash, e.g. "3_2/30/X_1/Brand/codec/21/arm64/1/plat/tv".
        // Only the model is URL-encoded; brand and platform just have spaces replaced, and the
        // codec name is used as is.
        final String path = sdkVersion + "/" + apilevel + "/" + pathEncoded + "/" + deviceStringBrand + "/" + codecName + "/" + codecColorFormat + "/" + systemInfo.osArch + "/" + defaultCodecMode
                + "/" + deviceStringPlatform + "/" + deviceTVModel;

        final String url = secure ? "https://codec-secure.example/v1.3/" + path : "https://codec-service.example/v1.3/" + path;
        // With data null, only the salt-and-path part enters the hash.
        final String finalString = computeSignature("", path, null);
        String uRLString = url;
        final HashMap headers = new HashMap(0);
        headers.put("Payload-Hash", finalString);
        // Send Request
        final HttpResponse2 response = HttpUtils.request(uRLString, "GET", null, headers, true);

        // The same path string is used to check the response hash.
        if (null != response && (response.statusCode >= 200 && response.statusCode < 300)) resp = parseCodecException("" + path, response);

        return resp;
    }

    private final static int parseCodecException(final String path, final HttpResponse2 response) {
        int resp = -1;
        String signature = null;

        // The header name must match exactly in the map; when it is absent, signature stays null,
        // equalsIgnoreCase fails and the result is -1.
        if (response.headers.containsKey("Payload-Hash")) signature = (String) ((List) response.headers.get("Payload-Hash")).get(0);
        final byte[] data = response.body;
        if (null != data) {
            final String response_s = new String(data);
            // The expected hash is the SHA-256 hex of path, body and their combined length, e.g.
            // path "p" and body "{}" hash "p{}3"; it is compared case-insensitively.
            final String finalString = HttpUtils.bytesToHex(HttpUtils.sha256Digest(path + response_s + (path.length() + response_s.length()) + ""));

            if (finalString.equalsIgnoreCase(signature)) {
                try {
                    final JSONObject json_resp = new JSONObject(response_s);
                    // A missing or non-integer codecException key throws JSONException, which is
                    // printed and leaves -1.
                    resp = json_resp.getInt("codecException");
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return resp;
    }

    /**
     * Hashes saltKey + path + their combined length, then data + its length when data is given.
     * For example, "/a", "/b/" and "x=1" hash "/a/b/5x=13", and the hex is lowercased.
     */
    private final static String computeSignature(final String saltKey, final String path, final String data) {
        String finalString = "";
        String str_tmp = saltKey + path + (saltKey.length() + path.length()) + "";
        if (null != data) {
            str_tmp = str_tmp + data + data.length();
        }
        final byte sha256digest[] = HttpUtils.sha256Digest(str_tmp);
        finalString = HttpUtils.bytesToHex(sha256digest).toLowerCase();
        return finalString;
    }

    /** Send evaluation info to server */
    public static void sendExperienceEvaluation(final Context context, final String sdkVersion, final int failureBuffer, final int successBuffer) {
        (new VOFragmentationManager.RequestThread(context, sdkVersion, failureBuffer, successBuffer)).start();
    }

    /** Set override key */
    public static void setOverrideKey(final String value) {
        // Read and cleared by the next mode-1 request.
        overrideKey = value;
    }

    /**
     * Check if a new activation is required
     *
     * @param context Context.
     * @param sdkVersion SdkVersion.
     * @return true if new activation required.
     */
    public static boolean isActivationStale(final Context context, final String sdkVersion) {
        boolean resp = true;
        // Get pref to retrieve previous os signature
        final SharedPreferences prefs = context.getSharedPreferences("quickplayerActivationPrefs", Context.MODE_PRIVATE);
        // Check if os has been changed
        final String oldSig = prefs.getString("lastFrag_OSSignature", "");
        // Either a changed OS release or a changed SDK version makes it stale, compared
        // case-insensitively; e.g. stored release 13 with current 14 returns true.
        resp = !oldSig.equalsIgnoreCase(android.os.Build.VERSION.RELEASE);

        // Also stale if the sdk version has changed
        resp = resp || !prefs.getString("lastFrag_SdkVersion", "").equalsIgnoreCase(sdkVersion);
        return resp;
    }

    /** Send market info to server */
    public static void sendMarketInfo(final Context context, final String sdkVersion) {
        (new VOFragmentationManager.RequestThread(context, sdkVersion, 0, null)).start();
    }

    /** Check device network state */
    private static boolean isNetworkAvailable(final Context context) {
        // Starts true so a SecurityException leaves the network assumed available.
        boolean resp = true;

        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network short-circuits before isConnected is called.
            final boolean isConnected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
            if (!isConnected)
                // device is not connected to any network
                resp = false;
            else resp = true;
        } catch (final SecurityException e) {
            // Network state not readable: assume available
        }

        return resp;
    }

}
