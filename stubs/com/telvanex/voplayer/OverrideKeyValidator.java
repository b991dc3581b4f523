/*
 * Stand-in for the player SDK's codec-exception override key check
 * (com.telvanex.voplayer.OverrideKeyValidator). It is a licence-style key check, so it always
 * refuses: -1, the callers' "no result".
 */
package com.telvanex.voplayer;

import android.content.Context;

final class OverrideKeyValidator {
    static int validate(Context context, VOSystemInfo systemInfo, String sdkVersion, String overrideKey) {
        return -1;
    }
}
