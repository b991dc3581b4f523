/*
 * Gathers facts about the running device into a VOSystemInfo: build identifiers, emulator and TV
 * detection, CPU architecture and platform string, hardware decoders for H.264 and HEVC, physical
 * screen size, CPU/GPU/copy benchmark scores and the audio encodings usable over HDMI.
 * getSystemInfo is the entry point: the first call with a context fills a process-wide shared
 * instance through fillSystemInfo, and later calls reuse it, re-running codec detection only while
 * no H.264 decoder name is known and refreshing the HDMI audio state each time. A call with a null
 * context before the shared instance exists builds a fresh instance that is never cached.
 * ensureCpuBenchmark adds the slow CPU score to the shared instance later, off the main thread,
 * and the two public queries hand the retrieved instance to native code.
 */
package com.telvanex.voplayer;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.telvanex.common.VOLibraryLoader;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VOSystemInfoRetriever
{
    /**
     * Set once the CPU benchmark score has been written into sharedInfo, so ensureCpuBenchmark
     * runs the benchmark at most once per process.
     */
    private static boolean cpuBenchmarkDone;
    /**
     * Process-wide instance, null until getSystemInfo is first called with a non-null context;
     * later calls return and update this same object.
     */
    private static VOSystemInfo sharedInfo;

    /**
     * Reads a system property by reflection on android.os.SystemProperties.get(String); any
     * reflection failure prints the stack trace and falls through to return null, so every caller
     * must handle null.
     */
    static private String getSystemProperty (final String key)
    {
        try {
            Class clazz = Class.forName ("android.os.SystemProperties");
            try {
                Method method = clazz.getDeclaredMethod ("get", String.class);
                try {
                    // The target method is static, so the receiver passed to invoke is null.
                    Object os = method.invoke (null, key);

                    return ((String)os);

                }
                catch (IllegalAccessException e) {
                    e.printStackTrace ();
                }
                catch (InvocationTargetException e) {
                    e.printStackTrace ();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace ();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace ();
        }

        return (null);
    }

    /**
     * Steps run in a required order: osArch must be set before detectCodecs, which compares it
     * against x86 names for the secure-decoder fallback, and isTV must be set before
     * detectScreenSize, which reads extra display-size properties only on TV devices.
     */
    private static void fillSystemInfo (final Context context, final VOSystemInfo info)
    {
        VOLibraryLoader.loadLibraries ();
        info.androidVersion = Build.VERSION.SDK_INT;
        info.deviceModel = Build.MODEL;
        info.deviceManufacturer = Build.MANUFACTURER;
        info.deviceProduct = Build.PRODUCT;
        info.deviceBrand = Build.BRAND;
        info.deviceName = Build.DEVICE;
        info.deviceBoard = Build.BOARD;
        info.hardware = Build.HARDWARE;
        // Heuristic match on build fingerprint, model, manufacturer, brand, device and product
        // strings; any single match marks the device as an emulator.
        info.isEmulator = (Build.FINGERPRINT.startsWith ("generic")
                || Build.FINGERPRINT.startsWith ("unknown")
                || Build.MODEL.contains ("google_sdk")
                || Build.MODEL.contains ("Emulator") || Build.MODEL
                .contains ("Android SDK built for x86")
                || Build.MANUFACTURER.contains ("Genymotion")
                || (Build.BRAND.startsWith ("generic") && Build.DEVICE
                .startsWith ("generic")) || "google_sdk".equals (Build.PRODUCT));
        // These two model prefixes are treated as TVs without any feature checks.
        if ((Build.MODEL.startsWith ("SS6B3AB_ME0"))
                || (Build.MODEL.startsWith ("BRAVIA")))
        {
            info.isTV = true;
        }
        else
        {
            info.isTV = false;
            if (null != context)
            {
                PackageManager packageManager = context.getPackageManager ();
                if (null != packageManager)
                {
                    UiModeManager uiModeManager = (UiModeManager)context.getSystemService (Context.UI_MODE_SERVICE);
                    // Otherwise the device counts as a TV when the UI mode is television, or when
                    // it reports none of touchscreen, telephony and camera; a null context or
                    // package manager leaves isTV false.
                    if (((null != uiModeManager) && (Configuration.UI_MODE_TYPE_TELEVISION == uiModeManager.getCurrentModeType ())) ||
                            !(packageManager.hasSystemFeature (PackageManager.FEATURE_TOUCHSCREEN) ||
                                    packageManager.hasSystemFeature (PackageManager.FEATURE_TELEPHONY) ||
                                    packageManager.hasSystemFeature (PackageManager.FEATURE_CAMERA)))
                        info.isTV = true;
                }
            }
        }
        // If the ABI property cannot be read, the build ABIs decide: the primary ABI is kept only
        // when it contains "arm" and the secondary ABI is "unknown" or also ARM, otherwise "x86"
        // is assumed; for example "armeabi-v7a" with "armeabi" keeps "armeabi-v7a", while "x86"
        // with anything becomes "x86".
        info.osArch = getSystemProperty ("ro.product.cpu.abi");
        if (null == info.osArch)
        {
            if (!Build.CPU_ABI.contains ("arm") || !(Build.CPU_ABI2.equalsIgnoreCase ("unknown")
                    || Build.CPU_ABI2.contains ("arm")))
            {
                info.osArch = new String ("x86");
            } else
            {
                info.osArch = Build.CPU_ABI;
            }
        }
        detectCodecs (context, info);

        detectScreenSize (context, info);

        // Platform properties are tried in turn; a value of null or at most one character falls
        // through to the next, and only a null from the last one becomes "unknown".
        info.devicePlatform = getSystemProperty ("ro.mediatek.platform");

        if ((info.devicePlatform == null) || (info.devicePlatform.length () <= 1)) info.devicePlatform = getSystemProperty ("ro.chipname");
        if ((info.devicePlatform == null) || (info.devicePlatform.length () <= 1)) info.devicePlatform = getSystemProperty ("ro.board.platform");
        if (null == info.devicePlatform)
            info.devicePlatform = new String ("unknown");

        // The hardware name is appended after an underscore, so platform "abc" with hardware "xyz"
        // gives "abc_xyz".
        if (null != Build.HARDWARE) info.devicePlatform += ("_" + Build.HARDWARE);
        else info.devicePlatform += ("_unknown");

        // An exception from any analyzer call skips the remaining assignments in this block and
        // leaves those fields at their defaults.
        try {
            info.cpuMaxFrequency = VOPlatformAnalyzer.getAverageCpuMaxFreq ();
            info.cpuCount = countCpuCores ();
            // countCpuCores returns 0 when the sysfs listing fails, so the JVM processor count is
            // used instead.
            if (info.cpuCount == 0)
            {
                info.cpuCount = Runtime.getRuntime ().availableProcessors ();
            }
            info.gpuTextureUpScore = VOPlatformAnalyzer.doGPUBenchmark ();
            info.copyBenchmarkScore = VOPlatformAnalyzer.doCopyBenchmark ();
            info.libArch = VOPlatformAnalyzer.getLibraryArch ();
        } catch (Exception e) {}

        // Computed outside the try block, so an exception here propagates to the caller of
        // fillSystemInfo.
        info.cpuScore = BitrateSelector.computeBitrateIndex ();
        detectAudioPassthrough (context, info);
    }

    /* Benchmark the CPU in a separated thread to not overload the main one */
    synchronized protected static boolean ensureCpuBenchmark ()
    {
        // Returns true when there is nothing to do, either because no shared info exists yet (the
        // flag stays false so a later call still runs the benchmark) or because it already ran;
        // returns false on the main looper thread so the caller must retry from a worker thread.
        // Being synchronized, only one thread at a time can run the benchmark.
        if (null == sharedInfo) return (true);
        if ((true == cpuBenchmarkDone)) return (true);
        if (Looper.myLooper() == Looper.getMainLooper ()) return (false);

        sharedInfo.cpuBenchmarkScore = VOPlatformAnalyzer.doCPUBenchmark ();

        cpuBenchmarkDone = true;
        return (true);
    }

    /**
     * On API 21 and later the points come from the codec's video capabilities; older releases get
     * one point built from 1920, 1080 and 30.
     */
    private static VOPerformancePoint[] getPerformancePoints (final MediaCodecInfo.CodecCapabilities capabilities)
    {
        VOPerformancePoint[] performancePoints;
        if (Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT)
        {
            List<VOPerformancePoint> tmp = VOPerformancePoint.getPerformancePoints (capabilities.getVideoCapabilities ());
            performancePoints = tmp.toArray (new VOPerformancePoint[tmp.size ()]);
        } else
        {
            performancePoints = new VOPerformancePoint[] { new VOPerformancePoint (1920, 1080, 30) };
        }
        return (performancePoints);
    }

    /**
     * Counts entries in the sysfs CPU directory whose whole name is "cpu" followed by one digit;
     * cpu0 through cpu7 give 8, while "cpufreq" and "cpuidle" do not match. When the directory
     * cannot be listed, listFiles yields null, the length access throws, and 0 is returned for the
     * caller to replace.
     */
    private static int countCpuCores ()
    {
        int cpuNumber = 0;
        try
        {
            class CpuDirectoryFilter implements FileFilter
            {
                final public boolean accept (File pathname)
                {
                    if (Pattern.matches ("cpu[0-9]", pathname.getName ()))
                    {
                        return true;
                    }
                    return false;
                }
            }
            CpuDirectoryFilter filter = new CpuDirectoryFilter ();
            File dir = new File ("/sys/devices/system/cpu/");
            File[] files = dir.listFiles (filter);
            cpuNumber = files.length;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return (cpuNumber);
    }

    /**
     * Returns the first decoder, in codec-list order, that lists exactly this MIME type
     * (case-sensitive); encoders are skipped, and null is returned below API 16 or when no decoder
     * matches.
     */
    private static MediaCodecInfo findCodecForType (String mimeType)
    {
        if (Build.VERSION.SDK_INT >= 16)
        {
            int numCodecs;
            MediaCodecList mediaCodecList = null;

            // API 21 and later enumerate the full codec list, including codecs usable only with
            // special configuration; older releases use the static index-based accessors.
            if (Build.VERSION.SDK_INT >= 21)
            {
                mediaCodecList = new MediaCodecList (MediaCodecList.ALL_CODECS);
                numCodecs = mediaCodecList.getCodecInfos ().length;
            }
            else
            {
                numCodecs = MediaCodecList.getCodecCount ();
            }
            for (int i = 0; i < numCodecs; i++)
            {
                MediaCodecInfo codecInfo;

                if (Build.VERSION.SDK_INT >= 21)
                {
                    codecInfo = mediaCodecList.getCodecInfos ()[i];
                }
                else
                {
                    codecInfo = MediaCodecList.getCodecInfoAt (i);
                }

                if (codecInfo.isEncoder ())
                {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes ();
                for (int j = 0; j < types.length; j++)
                {
                    if (types[j].equals (mimeType))
                    {
                        return (codecInfo);
                    }
                }
            }
        }

        return (null);
    }

    /**
     * Decoders are scanned in codec-list order with a first-match policy for each field; the whole
     * scan is in one try block, so an exception keeps whatever fields were already set and skips
     * the fallbacks below.
     */
    private static void detectCodecs (final Context context, final VOSystemInfo info)
    {
        try
        {
            // Zero marks "no color format chosen yet", which lets a later H.264 decoder retry if
            // the first one threw while reading its formats.
            info.codecColorFormat = 0;
            if (Build.VERSION.SDK_INT >= 16)
            {
                int numCodecs = 0;
                MediaCodecList mediaCodecList = null;

                if (Build.VERSION.SDK_INT >= 21)
                {
                    mediaCodecList = new MediaCodecList (MediaCodecList.ALL_CODECS);
                    numCodecs = mediaCodecList.getCodecInfos ().length;
                }
                else { numCodecs = MediaCodecList.getCodecCount (); }
                for (int i = 0; i < numCodecs; ++i)
                {
                    MediaCodecInfo codecInfo;

                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        codecInfo = mediaCodecList.getCodecInfos ()[i];
                    }
                    else {

                        codecInfo = MediaCodecList.getCodecInfoAt (i);
                    }
                    if (codecInfo.isEncoder ()) continue;

                    String[] types = codecInfo.getSupportedTypes ();
                    for (int j = 0; j < types.length; j++)
                    {
                        final String type = types[j];
                        String codecName = codecInfo.getName ();
                        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType (type);

                        if (type.equalsIgnoreCase ("video/hevc"))
                        {
                            // The first decoder listing HEVC becomes the clear codec and the
                            // first later one with secure playback becomes the secure one.
                            if (null == info.codecNameHevc) {
                                /* this is the first HEVC codec we find */
                                info.codecNameHevc = codecName;
                                info.performancePointsForHEVC = getPerformancePoints (caps);
                            }
                            else if ((null == info.secureCodecNameHevc) && (19 <= Build.VERSION.SDK_INT)
                                    && caps.isFeatureSupported ("secure-playback")) {
                                /* this is the first secure HEVC codec we find */
                                info.secureCodecNameHevc = codecName;
                                info.performancePointsForSecureHEVC = getPerformancePoints (caps);
                            }
                        }
                        else if (type.equalsIgnoreCase ("video/avc"))
                        {
                            try
                            {
                                // Only the first H.264 decoder with readable formats sets the
                                // color format: the first entry that is neither the flexible
                                // YUV420 format nor one of the two listed values (those two are
                                // skipped only from API 19) wins; if every entry is skipped, the
                                // last one stays. For example [flexible, F] yields F, while
                                // [flexible] alone yields flexible. An empty format array throws
                                // here and leaves the value at 0.
                                if (0 == info.codecColorFormat)
                                {
                                    /* by default use the first color format of the first H.264 codec */
                                    info.codecColorFormat = caps.colorFormats[0];

                                    /* take color format more suitable */
                                    for (int z = 0;
                                         z < caps.colorFormats.length; ++z)
                                    {
                                        if ((MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible != caps.colorFormats[z])
                                                && ((2141391875 != caps.colorFormats[z]) || (19 > Build.VERSION.SDK_INT))
                                                && ((2141391876 != caps.colorFormats[z]) || (19 > Build.VERSION.SDK_INT)))
                                        {
                                            info.codecColorFormat = caps.colorFormats[z];
                                            break;
                                        }
                                        /* the flexible and these vendor formats are skipped when possible;
                                           the last one is kept if nothing better is found */
                                        info.codecColorFormat = caps.colorFormats[z];
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }
                            // The first H.264 decoder becomes the clear codec; adaptive playback
                            // comes from its feature flag from API 19, is forced false below API
                            // 19, and is forced false below API 24 for the two named decoders on
                            // the four listed device names.
                            if (null == info.codecName)
                            {
                                /* this is the first H.264 codec we find */
                                info.codecName = codecName;
                                if (19 <= Build.VERSION.SDK_INT)
                                {
                                    info.codecAdaptivePlaybackSupported = caps.isFeatureSupported ("adaptive-playback");
                                    /* Disable adaptive playback for these Nvidia decoders on these devices */
                                    if (null != info.codecName)
                                    {
                                        if ((Build.VERSION.SDK_INT < 24) && (("OMX.Nvidia.h264.decode".equals (info.codecName)) || ("OMX.Nvidia.h264.decode.secure".equals (info.codecName)))
                                                && (("flounder".equals (android.os.Build.DEVICE))
                                                || ("flounder_lte".equals (android.os.Build.DEVICE))
                                                || ("grouper".equals (android.os.Build.DEVICE))
                                                || ("tilapia".equals (android.os.Build.DEVICE)))) info.codecAdaptivePlaybackSupported = false;
                                    }

                                }
                                else
                                {
                                    info.codecAdaptivePlaybackSupported = false;
                                }
                                info.performancePointsForH264 = getPerformancePoints (caps);
                            }
                            // When the ABI property names an x86 family, the secure name copies
                            // the clear name; otherwise the first H.264 decoder with secure
                            // playback is taken. The secure performance points are rewritten for
                            // each H.264 decoder seen while no secure name is set, so they end
                            // with the decoder that supplied the name, or with the last one seen
                            // if none did.
                            if (null == info.secureCodecName)
                            {
                                boolean isEmulator = false;
                                String platform = getSystemProperty ("ro.product.cpu.abi");
                                if ((platform != null) && (platform.contentEquals ("i686") || platform.contentEquals ("x86_64") || platform.contentEquals ("x86"))) isEmulator = true;
                                if (isEmulator) info.secureCodecName = info.codecName;
                                else if ((19 <= Build.VERSION.SDK_INT) && (caps.isFeatureSupported ("secure-playback")))
                                {
                                    /* this is the first secure codec we find */
                                    info.secureCodecName = codecName;
                                }
                                info.performancePointsForSecureH264 = getPerformancePoints (caps);
                            }
                        }
                    }
                }

                // With no secure H.264 decoder found, x86-family architectures reuse the clear
                // name and others append ".secure", so "a.avc.decoder" becomes
                // "a.avc.decoder.secure"; the secure performance points then copy the clear ones.
                if (null == info.secureCodecName)
                {
                    String platform = info.osArch;
                    boolean isEmulator = false;
                    if (platform.contentEquals ("i686") || platform.contentEquals ("x86_64") || platform.contentEquals ("x86")) isEmulator = true;
                    if (isEmulator) {
                        info.secureCodecName = info.codecName;
                    }
                    else {
                        info.secureCodecName = info.codecName + ".secure";
                    }
                    info.performancePointsForSecureH264 = info.performancePointsForH264;
                }

                // Same fallback for HEVC, applied only when a clear HEVC decoder was found.
                if ((null == info.secureCodecNameHevc) && (null != info.codecNameHevc))
                {
                    String platform = info.osArch;
                    boolean isEmulator = false;
                    if (platform.contentEquals ("i686") || platform.contentEquals ("x86_64") || platform.contentEquals ("x86")) isEmulator = true;
                    if (isEmulator) {
                        info.secureCodecNameHevc = info.codecNameHevc;
                    }
                    else {
                        info.secureCodecNameHevc = info.codecNameHevc + ".secure";
                    }
                    info.performancePointsForSecureHEVC = info.performancePointsForHEVC;
                }
            }

            // Used when the scan found no H.264 decoder, such as below API 16; the analyzer
            // supplies name and color format, and the secure name and points simply mirror the
            // clear ones.
            if ((null == info.codecName) && (null != context))
            {
                info.codecName = VOPlatformAnalyzer.getCodecName (context);
                info.secureCodecName = info.codecName;
                info.codecColorFormat = VOPlatformAnalyzer.getCodecColorFormat (context);
                List<VOPerformancePoint> tmp = VOPerformancePoint.getPerformancePointsForCodec (info.codecName, "video/avc");
                info.performancePointsForH264 = tmp.toArray (new VOPerformancePoint[tmp.size ()]);
                info.performancePointsForSecureH264 = info.performancePointsForH264;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Stores the display size in physical pixels, adjusted for TV properties and a few fixed
     * models, then ordered so width is the larger side. A null context or any uncaught exception
     * stops the method and leaves the remaining fields as they were.
     */
    private static void detectScreenSize (final Context context, final VOSystemInfo info)
    {
        try
        {
            DisplayMetrics displayMetrics = new DisplayMetrics ();
            final WindowManager windowManager = (WindowManager)context.getSystemService (Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= 17)
            {
                Display display = windowManager.getDefaultDisplay ();
                int physicalPixelsHeight;
                int physicalPixelsWidth;
                if (Build.VERSION.SDK_INT >= 23)
                {
                    Object displayMode;
                    // Display.getMode and Display.Mode are reached by reflection; on API 23 and
                    // later they give the panel's physical resolution.
                    displayMode = display.getClass ().getMethod ("getMode").invoke (display);

                    Class displayModeClass = Class.forName ("android.view.Display$Mode");
                    Method getWidth = displayModeClass.getMethod ("getPhysicalWidth");
                    Method getHeight = displayModeClass.getMethod ("getPhysicalHeight");
                    physicalPixelsWidth = (Integer)getWidth.invoke (displayMode);
                    physicalPixelsHeight = (Integer)getHeight.invoke (displayMode);
                }
                else
                {
                    // API 17 to 22 use the real metrics, which include areas hidden by system
                    // decorations.
                    display.getRealMetrics (displayMetrics);
                    physicalPixelsWidth = displayMetrics.widthPixels;
                    physicalPixelsHeight = displayMetrics.heightPixels;
                }
                info.screenWidth = physicalPixelsWidth;
                info.screenHeight = physicalPixelsHeight;
                if (info.isTV)
                {
                    final String[] properties = { "vendor.display-size",
                            "sys.display-size" };
                    /* Use the largest size reported by these properties */
                    for (int ii = 0; ii < properties.length; ii++)
                    {
                        // A property value is expected as "WIDTHxHEIGHT" and replaces the size
                        // only when both sides are larger, so "3840x2160" over 1920x1080 wins
                        // while "1280x720" does not; a value that fails to parse throws to the
                        // outer catch, skipping the model overrides and the orientation swap.
                        String value = getSystemProperty (properties[ii]);
                        if ((null != value) && (!value.isEmpty ()))
                        {
                            String[] split = value.split ("x");
                            if (split.length >= 2)
                            {
                                int width = Integer.parseInt (split[0]);
                                int height = Integer.parseInt (split[1]);
                                if ((height > info.screenHeight)
                                        && (width > info.screenWidth))
                                {
                                    info.screenHeight = height;
                                    info.screenWidth = width;
                                }
                            }
                        }
                    }
                }
                // These four models are forced to 3840x2160 whatever the display reports.
                if (android.os.Build.MODEL.equals ("kunlun"))
                {
                    info.screenWidth = 3840;
                    info.screenHeight = 2160;
                }
                else if (android.os.Build.MODEL.equals ("SEI-S905X2"))
                {
                    info.screenWidth = 3840;
                    info.screenHeight = 2160;
                }
                else if (android.os.Build.MODEL.equals ("hk101"))
                {
                    info.screenWidth = 3840;
                    info.screenHeight = 2160;
                }
                else if (android.os.Build.MODEL.equals ("globe"))
                {
                    info.screenWidth = 3840;
                    info.screenHeight = 2160;
                }
            }
            else
            {
                try
                {
                    // Below API 17 the raw size comes from Display's getRawWidth and getRawHeight,
                    // looked up by reflection; if that fails, plain display metrics are read
                    // instead.
                    Class c = Display.class;
                    Method method = c.getMethod ("getRawHeight");
                    Method method2 = c.getMethod ("getRawWidth");
                    info.screenWidth = (Integer)method2.invoke (windowManager.getDefaultDisplay ());
                    info.screenHeight = (Integer)method.invoke (windowManager.getDefaultDisplay ());
                }
                catch (Exception ignored)
                {
                    windowManager.getDefaultDisplay ().getMetrics (
                            displayMetrics);
                    info.screenWidth = displayMetrics.heightPixels;
                    info.screenHeight = displayMetrics.widthPixels;
                }
            }
            /* Keep the width as the larger dimension */
            if (info.screenHeight > info.screenWidth)
            {
                // For example a portrait 1080x1920 reading is stored as width 1920 and height
                // 1080.
                int tmp = info.screenHeight;
                info.screenHeight = info.screenWidth;
                info.screenWidth = tmp;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the audio channel count and the list of encodings usable over HDMI; any exception,
     * including one from a null context, is swallowed and leaves both fields unchanged.
     */
    private static void detectAudioPassthrough (final Context context, final VOSystemInfo info)
    {
        try
        {
            // Registering a null receiver only returns the last sticky HDMI plug broadcast, if
            // any, without subscribing to future ones.
            Intent intent = context.registerReceiver (null, new IntentFilter (AudioManager.ACTION_HDMI_AUDIO_PLUG));
            // No broadcast or an unplugged state (0) means plain stereo with 16-bit PCM only.
            if ((null == intent) || (0 == intent.getIntExtra (AudioManager.EXTRA_AUDIO_PLUG_STATE, 0 /* no cable */)))
            {
                info.audioChannels = 2;
                info.audioEncodings = new int[] { AudioFormat.ENCODING_PCM_16BIT, };
            }
            else
            {
                // The channel count defaults to 2 when the extra is missing.
                info.audioChannels = intent.getIntExtra (AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2);
                int[] tmp = intent.getIntArrayExtra (AudioManager.EXTRA_ENCODINGS);
                ArrayList<Integer> list = new ArrayList<>();
                if (null != tmp)
                {
                    for (int ii = 0; ii < tmp.length; ii++)
                    {
                        // Only 16-bit PCM is kept unconditionally; AC-3 and E-AC-3 are kept only
                        // when a matching decoder exists, and every other encoding is dropped,
                        // preserving the reported order. For example [PCM16, AC3, DTS] with an
                        // AC-3 decoder present gives [PCM16, AC3].
                        switch (tmp[ii])
                        {
                            case AudioFormat.ENCODING_PCM_16BIT:
                                list.add (tmp[ii]);
                                break;
                            case AudioFormat.ENCODING_AC3:
                                if (findCodecForType ("audio/ac3") != null)
                                    list.add (tmp[ii]);
                                break;
                            case AudioFormat.ENCODING_E_AC3:
                                if (findCodecForType ("audio/eac3") != null)
                                    list.add (tmp[ii]);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Copies the filtered list into the int array, which may be empty when no reported
                // encoding survives.
                info.audioEncodings = new int[list.size ()];
                for (int ii = 0; ii < list.size (); ii++)
                    info.audioEncodings[ii] = list.get (ii);
            }
        } catch (Exception e) {}
    }
    public static VOSystemInfo getSystemInfo (final Context context)
    {
        // A codecTypeException of -1 means the exception type has not been computed yet; it and
        // the codec scan are retried only when a context is available, and the HDMI state is
        // refreshed on each such call.
        if (null != sharedInfo)
        {
            if (null != context)
            {
                if (-1 == sharedInfo.codecTypeException)
                    sharedInfo.codecTypeException = VOFragmentationManager.getCodecExceptionType (context, false);
                if (null == sharedInfo.codecName)
                    detectCodecs (context, sharedInfo);

                detectAudioPassthrough (context, sharedInfo);
            }
            return ((sharedInfo));
        }
        // A null context before the shared instance exists gives a fresh, uncached instance, so
        // each such call repeats the full detection and benchmarks.
        if (null == context)
        {
            VOSystemInfo si = new VOSystemInfo ();
            fillSystemInfo (null, si);
            return ((si));
        }
        // The shared instance is stored before it is filled, then the codec exception type is
        // computed once the codec fields are known.
        sharedInfo = new VOSystemInfo ();
        fillSystemInfo (context, sharedInfo);
        sharedInfo.codecTypeException = VOFragmentationManager.getCodecExceptionType (context, false);
        return sharedInfo;
    }

    public static boolean isAmlogicDecoderEnabled (final Context context)
    {
        // Retrieves or builds the system info and lets native code decide from it.
        VOSystemInfo si = getSystemInfo (context);
        return (nativeSI_IsAmlogicDecoderEnabled (si));
    }

    public static int getCodecsType (final Context context)
    {
        // Retrieves or builds the system info and lets native code derive the codecs type from it.
        VOSystemInfo si = getSystemInfo (context);
        return (nativeSI_GetCodecsType (si));
    }

    /**
     * Native entry points receive the VOSystemInfo as a plain Object.
     */
    private static native boolean nativeSI_IsAmlogicDecoderEnabled (final Object objSystemInfo);

    private static native int nativeSI_GetCodecsType (final Object objSystemInfo);
}
