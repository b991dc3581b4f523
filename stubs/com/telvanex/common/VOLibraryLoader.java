/*
 * Stand-in for the player SDK's native library loader (com.telvanex.common.VOLibraryLoader). The
 * engine's native libraries are not shipped here, so there is nothing to load: loadLibraries()
 * reports false and nothing native is used.
 */
package com.telvanex.common;

import java.util.Locale;

public final class VOLibraryLoader {

    public static boolean loadLibraries() {
        return false;
    }

    /** Amlogic set-top boxes name their SoC in the hardware string. */
    public static boolean isAmlogicPlatform() {
        String hardware = android.os.Build.HARDWARE;
        return hardware != null && hardware.toLowerCase(Locale.ROOT).contains("amlogic");
    }
}
