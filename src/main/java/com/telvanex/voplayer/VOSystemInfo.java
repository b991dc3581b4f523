package com.telvanex.voplayer;

/**
 * Container class for device information like CPU power, screen resolution, etc ...
 * Class used to retrieve from native module information about device capability
 * depending of information, some value will be set to 0 and null String or null array:
 * some of the field are currently not implemented
 *
 */
public class VOSystemInfo {

    /**
     * Performance points per codec
     */
    VOPerformancePoint[] performanceAvc;
    /**
     * Package-private arrays separate from the public performancePointsFor fields; toString prints
     * only the public ones.
     */
    VOPerformancePoint[] performanceAvcSecure;
    VOPerformancePoint[] performanceHevc;
    VOPerformancePoint[] performanceHevcSecure;

    /**
     * Identify the color for optimum adaptive type
     * Filled by native module
     */
    public int codecColorFormat = 0;

    /**
     * Major part of the Android version, 0 if not available.
     */
    public int androidVersion = 0;

    /// Device info
    /**
     * Screen's width in pixels.
     */
    public int screenWidth = 0;
    /**
     * Screen's height in pixels.
     */
    public int screenHeight = 0;

    /// CPU info
    /**
     * available number of CPUs
     * Filled by native module
     */
    public int cpuCount = 0;

    /**
     * Maximum freq supported by a CPU
     * Filled by native module
     */
    public int cpuMaxFrequency = 0; // Max freq of CPU

    /**
     * score for the speed of CPU
     * Filled by native module
     */
    public int cpuScore = 0;

    /**
     * speed of GPU when texture up
     * Filled by native module
     */
    public int gpuTextureUpScore = 0;

    /**
     * score of the CPU benchmark
     * Filled by native module
     */
    public int cpuBenchmarkScore = 0;

    /**
     * score of the copy benchmark
     * Filled by native module
     */
    public int copyBenchmarkScore = 0;

    /**
     * Codec Type exception
     * Filled by native module
     */
    public int codecTypeException = -1;  // -1 means undefined codec type

    /**
     * Codec Type forced
     * Filled by native module
     */
    public int codecTypeForce = -1;  // -1 means unknown codec type

    /**
     * Flag indicating if the codec supports adaptive playback.
     */
    public boolean codecAdaptivePlaybackSupported = false;

    /**
     * Audio encodings supported by the device
     */
    public int[] audioEncodings = null;

    /**
     * Max number of audio channels supported by the device
     */
    public int audioChannels = 0;

    /**
     * Name of the MediaCodec codec associated to the given mime-type
     * Filled by native module
     */
    public String codecName = null;

    /**
     * Name of the secure MediaCodec codec associated to the given mime-type
     * Filled by native module
     */
    public String secureCodecName = null;

    /**
     * Name of the HEVC MediaCodec codec if available
     * Filled by native module
     */
    public String codecNameHevc = null;

    /**
     * Name of the HEVC secure MediaCodec codec if available
     * Filled by native module
     */
    public String secureCodecNameHevc = null;

    /**
     * Device model.
     */
    public String deviceModel = null;

    /**
     * Device manufacturer.
     */
    public String deviceManufacturer = null;

    /**
     * Product name of the overall device.
     */
    public String deviceProduct = null;

    /**
     * Device brand.
     */
    public String deviceBrand = null;

    /**
     * User-visible version string.
     */
    public String deviceName = null;

    /**
     * Name of the industrial design.
     */
    public String deviceBoard = null;

    /**
     * Hardware name.
     */
    public String hardware = null;

    /**
     * Platform identifier.
     */
    public String devicePlatform = null;

    /**
     * Boolean indicating if the device is an emulator.
     */
    public boolean isEmulator = false;

    /**
     * Boolean indicating if the device is a TV.
     */
    public boolean isTV = false;

    /**
     * OS archtecture string
     */
    public String osArch = null;

    /**
     * Native lib archtecture string
     */
    public String libArch = null;

    /**
     * Score class represent the different capabilities of device for performing H264 playback
     * It contains performance points which represent the different resolutions to be computed
     *
     */
    public VOPerformancePoint[] performancePointsForH264 = null;
    /**
     * Score class represent the different capabilities of device for performing Secure H264 playback
     * It contains performance points which represent the different resolutions to be computed
     *
     */
    public VOPerformancePoint[] performancePointsForSecureH264 = null;
    /**
     * Score class represent the different capabilities of device for performing HEVC playback
     * It contains performance points which represent the different resolutions to be computed
     *
     */
    public VOPerformancePoint[] performancePointsForHEVC = null;
    /**
     * Score class represent the different capabilities of device for performing Secure HEVC playback
     * It contains performance points which represent the different resolutions to be computed
     *
     */
    public VOPerformancePoint[] performancePointsForSecureHEVC = null;

    /**
     * Null arrays print as "[ ]", the same as empty arrays; each point is rendered with its own
     * toString.
     */
    private static String pointsToString(VOPerformancePoint[] p) {
        StringBuilder sb = new StringBuilder("[");
        if (p != null) {
            for (VOPerformancePoint pt : p) {
                // A null element in the array prints as "null".
                sb.append(" " + pt);
            }
        }
        return sb.append(" ]").toString();
    }

    @Override
    public String toString() {
        String exType;
        // Maps the numeric codec type to a short label for logging; values outside -1..7 print as
        // "null".
        switch (codecTypeException) {
            case -1:
                exType = "Unknown";
                break;
            case 0:
                exType = "Default";
                break;
            case 1:
                exType = "HW/MC_TU";
                break;
            case 2:
                exType = "HW/MC_NT";
                break;
            case 3:
                exType = "HW/SF_TU";
                break;
            case 4:
                exType = "HW/SF_NT";
                break;
            case 5:
                exType = "SW";
                break;
            case 6:
                exType = "AML";
                break;
            case 7:
                exType = "HW/MC_TU_TV";
                break;
            default:
                exType = null;
                break;
        }

        StringBuilder sb = new StringBuilder("[");
        // Encodings print in array order, for example {2, 5} gives "[ 2 5 ]"; a null array gives
        // "[ ]".
        if (audioEncodings != null) {
            for (int e : audioEncodings) {
                sb.append(" " + e);
            }
        }
        sb.append(" ]");

        // Colour format is shown in hex, so 21 prints as 0x15; codecTypeForce is not included in
        // this dump.
        String strSysInfo = new String(
                "codecColorFormat=0x" + Integer.toHexString(codecColorFormat) +
                "\ncodecName=" + codecName +
                "\nsecureCodecName=" + secureCodecName +
                "\ncodecNameHevc=" + codecNameHevc +
                "\nsecureCodecNameHevc=" + secureCodecNameHevc +
                "\ncodecTypeException=" + exType +
                "\ncodecAdaptivePlaybackSupported=" + codecAdaptivePlaybackSupported +
                "\naudioEncodings=" + sb +
                "\naudioChannels=" + audioChannels +
                "\nandroidVersion=" + androidVersion +
                "\nscreenWidth=" + screenWidth +
                "\nscreenHeight=" + screenHeight +
                "\ncpuCount=" + cpuCount +
                "\ncpuMaxFrequency=" + cpuMaxFrequency +
                "\ncpuScore=" + cpuScore +
                "\ngpuTextureUpScore=" + gpuTextureUpScore +
                "\ncpuBenchmarkScore=" + cpuBenchmarkScore +
                "\ncopyBenchmarkScore=" + copyBenchmarkScore +
                "\ndeviceModel=" + deviceModel +
                "\ndeviceManufacturer=" + deviceManufacturer +
                "\ndeviceProduct=" + deviceProduct +
                "\ndeviceBrand=" + deviceBrand +
                "\ndeviceName=" + deviceName +
                "\ndeviceBoard=" + deviceBoard +
                "\ndevicePlatform=" + devicePlatform +
                "\ndeviceHardware=" + hardware +
                "\nisEmulator=" + isEmulator +
                "\nisTV=" + isTV +
                "\nosArch=" + osArch +
                "\nlibArch=" + libArch +
                "\nperformancePointsForH264=" + pointsToString(performancePointsForH264) +
                "\nperformancePointsForSecureH264=" + pointsToString(performancePointsForSecureH264) +
                "\nperformancePointsForHEVC=" + pointsToString(performancePointsForHEVC) +
                "\nperformancePointsForSecureHEVC=" + pointsToString(performancePointsForSecureHEVC)
        );
        return strSysInfo;
    }
}
