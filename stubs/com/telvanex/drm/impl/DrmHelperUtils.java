/*
 * Stand-in for the DRM layer's helper (com.telvanex.drm.impl.DrmHelperUtils), which belongs to the
 * native DRM package: it keeps the application context, checks the permissions the DRM needs,
 * copies the bundled licence file and clears cached content.
 */
package com.telvanex.drm.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOMissingPermissionException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DrmHelperUtils {
    private static Context context;

    static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }

    static void throwVOException(VOStatusCode statusCode) throws VOException {
        throw new VOException(statusCode);
    }

    static void checkPermissions() throws VOException {
        checkPermissions(context, false);
    }

    /** The DRM needs network access; with deviceIdentity also the phone state for the device id. */
    static void checkPermissions(Context ctx, boolean deviceIdentity) throws VOException {
        if (ctx == null) {
            throw new VOException(VOStatusCode.ERROR_NOT_INITIALIZED);
        }
        List<String> required = new ArrayList<String>();
        required.add(Manifest.permission.INTERNET);
        required.add(Manifest.permission.ACCESS_NETWORK_STATE);
        if (deviceIdentity) {
            required.add(Manifest.permission.READ_PHONE_STATE);
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : required) {
            if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            throw new VOMissingPermissionException(missing.toArray(new String[0]));
        }
    }

    /** Copies an asset into the given folder, or the application's files folder when none is given. */
    static void moveAssetFileInApplicationFolder(Context ctx, String assetName, String folder) throws VOException {
        File target = new File(folder != null ? new File(folder) : ctx.getFilesDir(), assetName);
        try {
            InputStream in = ctx.getAssets().open(assetName);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE, e.getMessage());
        }
    }

    static boolean useAndroidXDependencies() {
        try {
            Class.forName("androidx.core.content.ContextCompat");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Deletes the agent's content files from the cache folder. */
    static void deleteContentCache(DrmAgent agent) {
        if (context == null || agent.getFileNames() == null) {
            return;
        }
        for (String name : agent.getFileNames()) {
            if (name != null) {
                new File(context.getCacheDir(), new File(name).getName()).delete();
            }
        }
    }
}
