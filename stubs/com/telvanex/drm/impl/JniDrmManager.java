/*
 * Stand-in for the native DRM manager (com.telvanex.drm.impl.JniDrmManager). There is no native
 * DRM here, so every query answers ERROR_NOT_INITIALIZED and the events are only recorded.
 */
package com.telvanex.drm.impl;

import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

final class JniDrmManager {
    private static final Map<String, String> eventKeys = new HashMap<String, String>();
    private static boolean networkConnected;

    static Map.Entry<VOStatusCode, String> GetDeviceUniqueID(VOPlayer.PlayerIdType type) {
        return new AbstractMap.SimpleEntry<VOStatusCode, String>(VOStatusCode.ERROR_NOT_INITIALIZED, null);
    }

    static void DisposeContentHandler(int handle) {
    }

    static Map.Entry<VOStatusCode, String> GetDrmVersion() {
        return new AbstractMap.SimpleEntry<VOStatusCode, String>(VOStatusCode.ERROR_NOT_INITIALIZED, null);
    }

    static VOStatusCode isOsTampered() {
        return VOStatusCode.ERROR_NOT_INITIALIZED;
    }

    static void Init(boolean androidX) {
    }

    static String GetOPID() {
        return null;
    }

    static synchronized void SetEventKey(String event, String value) {
        eventKeys.put(event, value);
    }

    static synchronized void NetworkConnectionChanged(boolean connected) {
        networkConnected = connected;
    }
}
