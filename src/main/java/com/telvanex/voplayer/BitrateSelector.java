package com.telvanex.voplayer;

import android.content.Context;
import android.os.Build;

import java.util.Map;

public class BitrateSelector {

	/**
	 * Indexed by CPU count clamped to 8. Counts 0 and 1 both give 1.
	 */
	private static final double[] speedFactors = {1, 1, 1.5, 1.8, 2.0, 2.3, 2.6, 2.8, 3.0};
	/**
	 * Ascending thresholds. The result is one more than the highest index whose level the rating
	 * exceeds, so 0..7.
	 */
	private static final double[] bitrateLevels = {11, 14, 22, 26, 32, 48, 60};
			

	/**
	 * Compute a bitrate index for this platform from its CPU and Android version
	 */
	protected static int computeBitrateIndex() {
		
		int maxCpuFreq = VOPlatformAnalyzer.getAverageCpuMaxFreq(); 
		// Unknown frequency and CPU count fall back to these defaults.
		if (-1 == maxCpuFreq) maxCpuFreq = 800000;
		
		int cpuCount = VOPlatformAnalyzer.getCpuCount();
		if (-1 == cpuCount) cpuCount = 1;

		boolean isNeonCPU = VOPlatformAnalyzer.isNeonCpu();
		
		
		// Base speed value
		double rating = maxCpuFreq/1000.0/100.0;
		
		// Boost with CPU count taken into account
		int cpuIndex = cpuCount > 8 ? 8 : cpuCount; 
		// Example: 1500000 gives 15. With 4 CPUs, 15 * 1.8 = 27, NEON gives 32.4, SDK 21 adds 3
		// for 35.4. That is above 32 (index 4), so the result is 5.
		rating *= speedFactors[cpuIndex];
		
		
		// Consider special boost
		if (isNeonCPU) {
			rating *= 1.2;
		}
		
		int androidVersion = Build.VERSION.SDK_INT;
		if (androidVersion >= 14) {
			rating += 3;
		} else {
			switch (androidVersion) {
				case 13: rating += 2.5; break;
				case 12: rating += 2.1; break;
				case 11: rating += 2.1; break;
				case 10: rating += 2.0; break;
				case 9:  rating += 2.0; break;
				case 8:  rating += 1.0; break;

			}
		}
		
		int bitrateIndex = -1;
		for (int i = bitrateLevels.length-1; i >= 0; i--) {
			if (rating > bitrateLevels[i]) {
				bitrateIndex = i+1;
				break;
			}
		}
		
		if (bitrateIndex < 0) bitrateIndex = 0;
		return bitrateIndex;
	}
	
	
	public static int selectProfileIndex(Context app, boolean isHwDecoding) {
		int bitrate = -1;

		// Load the device adaptation database
		final DeviceAdaptationLoader.AdaptationDb db = new DeviceAdaptationLoader().loadFromAssets(app);
		if (null == db) return bitrate;
		
		int bitrateIndex = BitrateSelector.computeBitrateIndex();

		if (null == db) {
			return bitrate;
		}
		
		// Lookup for a specific HW bitrate for this device
		if (null != db) {
			// Order is device-specific HW or SW map, then the generic map, then global HW, then
			// the score table, then the fallback.
			final Map profiles = (true == isHwDecoding) ? db.getHwBitrateMap() : db.getSwBitrateMap();
			final String separator = ";";
			bitrate = BitrateSelector.lookupDeviceValue(profiles, separator);
			if (bitrate > 0) {
				return bitrate;
			}
		}

		// Generic bitrate lookup for this device
		if (null != db) {
			final Map profiles = db.getBitrateMap();
			final String separator = ";";
			bitrate = BitrateSelector.lookupDeviceValue(profiles, separator);
			if (bitrate > 0) {
				return bitrate;
			}
		}

		// Check global device HW bitrate
		if ((true == isHwDecoding) && (bitrate <= 0)) {
		    bitrate = db.getHwBitrate();
		    if (bitrate > 0) {
		        return bitrate;
		    } 
		}

		// Check if bitrate table for for score is complete
		Map scoreBitrates = db.getScoreBitrates();
		// Keys must be exactly 0..size-1, otherwise the fallback bitrate is used.
		boolean completeTable = true;	
		for (int i = 0; i < scoreBitrates.size(); ++i) {
			if (!scoreBitrates.containsKey(i)) {
				completeTable = false;
			}
		}
		if (!completeTable) {
			return db.getFallbackBitrate();
		}
		
		// Fallback base on device value
		if (bitrateIndex < 0) {
		    bitrate = -2;
		} else {
			scoreBitrates = db.getScoreBitrates();
			// An index past the table end takes the last entry.
			if (bitrateIndex >= scoreBitrates.size()) {
				bitrateIndex = scoreBitrates.size()-1;
			}
			bitrate = scoreBitrates.isEmpty() ? -1 : (Integer) (scoreBitrates.get(bitrateIndex));
		}

		// Use fallback in any unrecognized case
		if (bitrate <= 0) {
			bitrate = db.getFallbackBitrate();
		}
		
		return bitrate;
	}

	/**
	 * @return value stored for this device if found, -1 otherwise
	 */
	private static int lookupDeviceValue(Map deviceValueMap, String separator) {
		
		Integer key;
		String bestDevice = null;
		int profileIndex = -1;

        // Look for the device name first, then the model name
		if (deviceValueMap.containsKey(Build.DEVICE)) {
			bestDevice = Build.DEVICE;
		} else if (deviceValueMap.containsKey(Build.DEVICE + separator + Build.VERSION.SDK_INT)) {
			bestDevice = Build.DEVICE + separator + Build.VERSION.SDK_INT;
		} else if (deviceValueMap.containsKey(Build.MODEL)) {
			bestDevice = Build.MODEL;
		} else if (deviceValueMap.containsKey(Build.MODEL + separator + Build.VERSION.SDK_INT)) {
			bestDevice = Build.MODEL + separator + Build.VERSION.SDK_INT;
		}
		if (null != bestDevice) {
			key = (Integer) deviceValueMap.get(bestDevice);
			profileIndex = key;
		}
		return profileIndex;
	}
}
