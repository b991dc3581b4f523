/*
 * Works out an integer codec exception code for the running device from an exception database plus
 * built-in rules. resolveExceptionCode drives everything: it clears leftover files in the app's
 * files directory, rebuilds the shared XOR key, then fetches or reads the database. It decodes and
 * unpacks it into three CSV files and asks the lookup methods in a fixed priority order. The
 * static File fields and xorKey are shared state, so the CSV lookups and xorDecode only work after
 * resolveExceptionCode has set them. A result of -1 means the database could not be prepared or
 * read, and 0 is also returned when nothing matched.
 */
package com.telvanex.voplayer;

import android.content.Context;

import com.telvanex.common.HttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class CodecDbLoader {
    /**
     * Used only when pathExceptionDB is a base URL without ".zip": each name is fetched as base +
     * "/" + name and saved under the same name; the zip branch compares against the same three
     * names literally.
     */
    private static final String[] csvNames = new String[]{"faas_v1-codecexceptionbybrandandcolorformat.csv", "faas_v1-codecexceptionbymodelname.csv", "faas_v1-exceptionsfordevicemodels_vsc_sdk.csv"};
    /**
     * These three File fields are assigned by resolveExceptionCode to fixed paths in the files
     * directory and opened by the CSV lookups, so they must be set before any lookup runs.
     */
    private static File modelDbFile;
    private static File modelNameDbFile;
    private static File sdkExceptionDbFile;
    /**
     * Rolling four-byte key: replaced by a fresh array on every resolveExceptionCode call and
     * overwritten by xorDecode after every block, so a stream decodes correctly only when read
     * from its start, in order.
     */
    private static byte[] xorKey;

    /**
     * Scans the model-name CSV for the first row whose first ';' column equals the model exactly
     * and returns one of its codes; end of file or a read error gives -1, while a missing file
     * throws FileNotFoundException to the caller.
     */
    private static int lookupModelNameException(int androidversion, String deviceModel) throws FileNotFoundException {
        FileInputStream stream = new FileInputStream(modelNameDbFile);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    br.close();
                    return -1;
                } else if (line.split(";")[0].contentEquals(deviceModel)) {
                    String[] split = line.split(";");
                    // Example: row "Phone_One;x;4;2" returns 2 on Android version 21 (column 3)
                    // and 4 on version 19 (column 2).
                    int exceptionCode = androidversion >= 20 ? Integer.parseInt(split[3]) : Integer.parseInt(split[2]);
                    return exceptionCode;
                }
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Rules keyed on substrings of the codec name, tried in order so the first matching branch
     * wins, e.g. a name containing both "Exynos" and "ST" gets the Exynos result; -1 means no rule
     * applies, and a null name throws inside the try and also yields -1.
     */
    private static int lookupHardwareException(int androidversion, String codecName, int colorFormat, int mimeType) {
        try {
            // This exact codec with mime type 3 and this colour format is checked before all
            // substring rules, so it returns 4 regardless of Android version.
            if (mimeType == 3 && codecName.contentEquals("OMX.ST.VFM.H264Dec") && colorFormat == 2141192192) {
                return 4;
            }
            // The colour-format test is part of the condition, so an Nvidia codec with any other
            // colour format falls through to the later checks instead of stopping here.
            if (codecName.contains("Nvidia") && colorFormat == 19) {
                if (androidversion < 20) {
                    return 4;
                }
                return 0;
            } else if (codecName.contains("DUCATI1")) {
                if (androidversion >= 20) {
                    return 2;
                }
                return 4;
            } else if (codecName.contains("Exynos")) {
                if (androidversion >= 16) {
                    return 2;
                }
                return 4;
            } else if (codecName.contains("SEC")) {
                if (androidversion >= 16) {
                    return 2;
                }
                return 4;
            } else if (codecName.contains("MSVDX")) {
                if (androidversion >= 16) {
                    return 2;
                }
                return 4;
            } else if (codecName.contains("k3")) {
                if (androidversion >= 16) {
                    return 1;
                }
                return 5;
            } else if (codecName.contains("MARVELL")) {
                if (androidversion >= 16) {
                    return 2;
                }
                return 5;
            } else if (codecName.contains("MTK")) {
                if (androidversion >= 18) {
                    return 2;
                }
                if (androidversion >= 16) {
                    if (colorFormat == 2130706433 || colorFormat == 2130706944) {
                        return 1;
                    }
                    return 2;
                } else {
                    return 5;
                }
            } else if (codecName.contains("ST")) {
                if (androidversion >= 20) {
                    return 2;
                }
                if (androidversion >= 16) {
                    return 4;
                }
                return 5;
            } else if (!codecName.contains("amlogic")) {
                return -1;
            } else {
                if (androidversion >= 16) {
                    return 6;
                }
                return 5;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Parameter rules: a pathExceptionDB starting with "http" and containing ".zip" (any case) is
     * one encoded archive; an "http" path without ".zip" is a base URL for the three raw CSVs;
     * anything else is a local encoded file. CSVs are extracted only when the path contains
     * ".zip", so a local path without it leaves no CSV, the model-name lookup throws
     * FileNotFoundException, and the call returns -1.
     */
    static int resolveExceptionCode(Context context, VOSystemInfo systemInfo, String vUID, String pathExceptionDB) {
        File appfolderpath = context.getFilesDir();
        int androidversion = systemInfo.androidVersion;
        // Spaces become underscores, then the name is URL-encoded, e.g. "Phone One 5" becomes
        // "Phone_One_5" and "A+B" becomes "A%2BB"; CSV model columns must hold this form.
        String deviceModel = systemInfo.deviceModel.replace(" ", "_");
        try {
            deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Unlike the model, the brand is only underscored, not URL-encoded, before being compared
        // with the brand column.
        String deviceBrand = systemInfo.deviceBrand.replace(" ", "_");
        String codecName = systemInfo.codecName;
        int codecColorFormat = systemInfo.codecColorFormat;
        String os_arch = systemInfo.osArch;
        int mimeType = systemInfo.codecTypeException;
        String device_platform = systemInfo.devicePlatform;
        String zipfileOnlineName = appfolderpath.getAbsolutePath() + "/dbFaasOffline.zip";
        File zipfileOnline = new File(zipfileOnlineName);
        // Leftovers from an earlier run are removed first so a failed fetch or extraction here
        // cannot leave old CSVs to be read as current; deleting a missing file just returns false.
        zipfileOnline.delete();
        File zipfileOnline_orig = new File(appfolderpath.getAbsolutePath() + "/dbFaasOffline_orig.zip");
        zipfileOnline_orig.delete();
        modelDbFile = new File(appfolderpath.getAbsolutePath() + "/faas_v1-codecexceptionbybrandandcolorformat.csv");
        modelDbFile.delete();
        modelNameDbFile = new File(appfolderpath.getAbsolutePath() + "/faas_v1-codecexceptionbymodelname.csv");
        modelNameDbFile.delete();
        sdkExceptionDbFile = new File(appfolderpath.getAbsolutePath() + "/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
        sdkExceptionDbFile.delete();
        // Derive the XOR key used to decode the offline database archive
        byte[] key = new byte[4];
        key[0] = (byte) ((189 | (key[0] - 14)) & 255);
        key[1] = (byte) (((key[1] + 94) - 232) & 255);
        key[3] = (byte) ((key[3] - 69) & 255);
        key[0] = (byte) ((key[0] + 191) & 255);
        key[2] = (byte) (((key[3] | key[2]) - key[1]) & 255);
        key[3] = (byte) (((key[3] | 232) + 199) & 255);
        key[0] = (byte) ((key[0] + key[1]) & 255);
        key[3] = (byte) ((key[3] + key[0]) + key[1]);
        key[3] = (byte) ((key[3] - 246) & 255);
        key[2] = (byte) ((key[2] + -83) + -79);
        key[0] = (byte) (((key[0] & 6) - key[1]) & 255);
        key[3] = (byte) ((key[3] * 25) & 255);
        key[0] = (byte) (((key[0] | key[0]) * 40) & 255);
        key[1] = (byte) (((key[1] | 190) & 228) & 255);
        key[1] = (byte) ((key[1] | 79) & 255);
        key[0] = (byte) (((key[0] + key[2]) + 209) & 255);
        key[2] = (byte) ((key[2] + -86) & 255);
        key[1] = (byte) (((key[1] + -80) + -37) & 255);
        key[0] = (byte) ((key[0] + -13) & 255);
        key[2] = (byte) ((key[2] + 21) & 255);
        key[3] = (byte) (((key[3] * 200) & 192) & 255);
        key[0] = (byte) (((key[0] & key[3]) ^ 36) & 255);
        key[2] = (byte) ((key[2] | 238) & 255);
        key[3] = (byte) (((key[3] & 189) | 100) & 255);
        key[0] = (byte) ((key[0] ^ key[2]) & 255);
        key[0] = (byte) (((key[0] | key[2]) & 133) & 255);
        key[3] = (byte) (((key[3] + key[0]) + key[3]) & 255);
        key[3] = (byte) (((key[3] ^ 154) + key[1]) & 255);
        key[0] = (byte) ((key[0] * key[1]) & 255);
        key[2] = (byte) ((key[2] + 9) & 255);
        key[2] = (byte) ((key[2] & key[0] & 160) & 255);
        key[2] = (byte) ((key[2] - 211) & 255);
        key[0] = (byte) ((key[0] * 222) & 255);
        key[2] = (byte) ((key[2] - key[1]) & 255);
        key[0] = (byte) ((key[0] ^ 233) & 255);
        key[3] = (byte) (((key[3] * 126) * key[0]) & 255);
        key[3] = (byte) ((key[3] + -42) & 255);
        key[2] = (byte) ((key[2] ^ 203) & 255);
        key[0] = (byte) (((key[0] ^ 4) | key[1]) & 255);
        key[2] = (byte) (((key[2] * key[3]) * 126) & 255);
        key[3] = (byte) ((key[3] + 175) & 255);
        key[0] = (byte) (((key[0] - 24) + -95) & 255);
        key[3] = (byte) (((key[3] & 43) * 110) & 255);
        key[0] = (byte) (((key[0] * key[0]) * 7) & 255);
        key[2] = (byte) (((key[2] + key[1]) ^ key[1]) & 255);
        key[3] = (byte) (((key[3] + key[3]) & key[3]) & 255);
        key[3] = (byte) ((key[3] & 35) & 255);
        key[0] = (byte) (((key[0] | key[3]) ^ key[1]) & 255);
        key[0] = (byte) ((key[0] * key[3]) & 255);
        key[2] = (byte) ((key[2] * 49) & 255);
        key[3] = (byte) (((key[3] ^ 123) ^ key[0]) & 255);
        key[3] = (byte) ((key[3] & 215) & 255);
        key[3] = (byte) ((key[3] | 184) & 255);
        key[2] = (byte) (((key[2] - key[0]) ^ 5) & 255);
        key[3] = (byte) ((key[3] | 199) & 255);
        key[3] = (byte) ((key[3] & key[1] & 186) & 255);
        key[3] = (byte) (((key[3] & 38) - key[0]) & 255);
        key[2] = (byte) (((key[2] - key[1]) * 62) & 255);
        key[0] = (byte) ((key[0] | key[1]) & 255);
        key[3] = (byte) (((key[3] | 199) - key[1]) & 255);
        key[2] = (byte) (((key[2] - 132) | 127) & 255);
        key[0] = (byte) ((key[0] + key[3]) & 255);
        key[0] = (byte) ((key[0] * 98) & 255);
        key[3] = (byte) (((key[3] + 136) - key[1]) & 255);
        key[0] = (byte) (((key[0] & 73) - 130) & 255);
        key[2] = (byte) ((key[2] - 187) & 255);
        key[2] = (byte) ((key[2] & key[1] & key[3]) & 255);
        key[0] = (byte) ((key[0] | 166) & 255);
        key[0] = (byte) ((key[0] ^ key[3]) & 255);
        key[2] = (byte) (((key[2] * key[3]) & 239) & 255);
        key[3] = (byte) ((key[3] - key[1]) & 255);
        key[2] = (byte) (((key[2] ^ 56) + key[2]) & 255);
        key[3] = (byte) ((key[3] | key[1]) & 255);
        key[3] = (byte) (((key[3] & 206) ^ 134) & 255);
        key[3] = (byte) ((key[3] ^ 155) & 255);
        key[3] = (byte) ((key[3] + 67) & 255);
        key[0] = (byte) ((key[0] | key[0] | 81) & 255);
        key[2] = (byte) (((key[2] * key[2]) | 104) & 255);
        key[2] = (byte) (((key[2] | 184) * 8) & 255);
        key[0] = (byte) (((key[0] ^ 73) ^ 56) & 255);
        key[0] = (byte) ((key[0] + 239) & 255);
        key[2] = (byte) (((key[2] ^ 170) + 204) & 255);
        key[0] = (byte) (((key[0] + key[3]) ^ 189) & 255);
        key[3] = (byte) (((key[3] ^ key[2]) * 216) & 255);
        key[3] = (byte) ((key[3] | 225) & 255);
        key[2] = (byte) ((key[2] + 173) & 255);
        key[0] = (byte) ((key[0] ^ key[3]) & 255);
        key[0] = (byte) (((key[0] + key[1]) ^ 92) & 255);
        key[2] = (byte) ((key[2] - key[1]) & 255);
        key[2] = (byte) ((key[2] | 143) & 255);
        key[2] = (byte) (((key[2] & key[3]) * 101) & 255);
        key[2] = (byte) ((key[2] ^ key[2]) & 255);
        key[0] = (byte) ((key[0] | 80) & 255);
        key[3] = (byte) ((key[3] ^ 175) & 255);
        key[2] = (byte) (((key[2] + key[1]) + key[2]) & 255);
        key[2] = (byte) (((key[2] * 179) & key[0]) & 255);
        key[2] = (byte) ((key[2] - 170) & 255);
        key[0] = (byte) ((key[0] + -182) & 255);
        key[3] = (byte) ((key[3] ^ 146) & 255);
        key[2] = (byte) (((key[2] ^ 21) | key[0]) & 255);
        // Installing a new array here restarts decoding from the initial key, since xorDecode
        // overwrites xorKey while it runs.
        xorKey = key;
        if (pathExceptionDB.startsWith("http")) {
            // The test runs on the whole lowercased URL, so ".zip" anywhere in it, including a
            // query string, selects the archive branch.
            if (pathExceptionDB.toLowerCase().contains(".zip")) {
                try {
                    HttpUtils.HttpResponse2 response = HttpUtils.request(pathExceptionDB, "GET", null, null, false);
                    if (response == null) {
                        return -1;
                    }
                    // A non-2xx reply writes nothing; the original archive was deleted above, so
                    // opening it next throws FileNotFoundException, an IOException, and the method
                    // returns -1.
                    if (response.statusCode >= 200 && response.statusCode < 300) {
                        FileOutputStream fos = new FileOutputStream(zipfileOnline_orig);
                        fos.write(response.body);
                        fos.close();
                    }
                    // A four-byte buffer matches the key length, so byte i of each block is
                    // decoded with key byte i; a short final read decodes only the bytes actually
                    // read.
                    byte[] buffer = new byte[4];
                    InputStream fis = new FileInputStream(zipfileOnline_orig);
                    FileOutputStream fos2 = new FileOutputStream(zipfileOnline);
                    while (true) {
                        int read = fis.read(buffer);
                        // read returns -1 at end of stream, which stops the copy.
                        if (read <= 0) {
                            break;
                        }
                        xorDecode(buffer, read);
                        fos2.write(buffer, 0, read);
                    }
                    fos2.close();
                    fis.close();
                } catch (IOException e) {
                    return -1;
                }
            } else {
                // Each CSV is fetched separately; a null response aborts with -1, and a null body
                // leaves that file absent for the lookups to find missing.
                for (String pathtofile : csvNames) {
                    try {
                        String localFileName = appfolderpath.getAbsolutePath() + "/" + pathtofile;
                        HttpUtils.HttpResponse2 response2 = HttpUtils.request(pathExceptionDB + "/" + pathtofile, "GET", null, null, false);
                        if (response2 == null) {
                            return -1;
                        }
                        byte[] body = response2.body;
                        if (body != null) {
                            FileOutputStream fos3 = new FileOutputStream(new File(localFileName));
                            fos3.write(body);
                            fos3.close();
                        }
                    } catch (IOException e) {
                        return -1;
                    }
                }
            }
        } else {
            String dbFile = appfolderpath.getAbsolutePath() + "/dbFaasOffline.zip";
            try {
                byte[] buffer2 = new byte[4];
                // The local file is decoded with the same rolling key into dbFaasOffline.zip, just
                // like a downloaded archive.
                File currentDB = new File(pathExceptionDB);
                InputStream fis2 = new FileInputStream(currentDB);
                FileOutputStream fos1 = new FileOutputStream(zipfileOnline);
                while (true) {
                    int read = fis2.read(buffer2);
                    if (read <= 0) {
                        break;
                    }
                    xorDecode(buffer2, read);
                    fos1.write(buffer2, 0, read);
                }
                fos1.close();
                fis2.close();
            } catch (IOException e) {
                return -1;
            }
        }
        if (pathExceptionDB.toLowerCase().contains(".zip")) {
            try {
                // Opening the decoded file once checks that it is a readable zip; a wrong key or
                // corrupt download makes this throw, returning -1 before any extraction.
                new ZipFile(zipfileOnline);
            } catch (IOException e) {
                return -1;
            }
            try {
                ZipFile zipFile = new ZipFile(zipfileOnline);
                Enumeration zipFileEntries = zipFile.entries();
                while (true) {
                    if (!zipFileEntries.hasMoreElements()) {
                        break;
                    }
                    ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                    if (!entry.isDirectory()) {
                        // Entry names are lowercased and must equal one of the three names
                        // exactly, so entries inside subfolders never match; matches are written
                        // to the files directory under that name, which is the path the static
                        // File fields point at.
                        String currentFileName = entry.getName().toLowerCase();
                        if (currentFileName.contentEquals("faas_v1-codecexceptionbybrandandcolorformat.csv") || currentFileName.contentEquals("faas_v1-codecexceptionbymodelname.csv") || currentFileName.contentEquals("faas_v1-exceptionsfordevicemodels_vsc_sdk.csv")) {
                            // Each matching entry is copied in 1 KB chunks until read reports end
                            // of stream.
                            byte[] buffer3 = new byte[1024];
                            File destFile = new File(appfolderpath.getAbsolutePath() + "/" + currentFileName);
                            InputStream is = zipFile.getInputStream(entry);
                            OutputStream bos = new FileOutputStream(destFile);
                            while (true) {
                                int currentByte = is.read(buffer3);
                                if (currentByte <= 0) {
                                    break;
                                }
                                bos.write(buffer3, 0, currentByte);
                            }
                            is.close();
                            bos.close();
                        }
                    }
                }
                zipFile.close();
            } catch (IOException e) {
                return -1;
            }
        }
        int result;
        try {
            // Lookups run from most to least specific: SDK list, model name, brand plus colour
            // format, CPU architecture, platform, then codec-name rules. The first value other
            // than -1 wins, e.g. an x86 device absent from every CSV gets 2 from the architecture
            // rule on Android 16 or later.
            int exceptionCode = lookupSdkException(vUID, androidversion, deviceModel, codecName);
            if (exceptionCode == -1) {
                exceptionCode = lookupModelNameException(androidversion, deviceModel);
            }
            if (exceptionCode == -1) {
                exceptionCode = lookupBrandColorException(deviceBrand, codecColorFormat);
            }
            if (exceptionCode == -1) {
                exceptionCode = lookupArchException(androidversion, os_arch);
            }
            if (exceptionCode == -1) {
                exceptionCode = lookupPlatformException(androidversion, device_platform);
            }
            if (exceptionCode == -1) {
                exceptionCode = lookupHardwareException(androidversion, codecName, codecColorFormat, mimeType);
            }
            // When every source returns -1, the result is 0.
            result = exceptionCode != -1 ? exceptionCode : 0;
        } catch (FileNotFoundException e) {
            return -1;
        }
        // After a successful lookup the archives and CSVs are removed again, and the static fields
        // are reset to the same paths.
        File oldZipFile = new File(appfolderpath.getAbsolutePath() + "/dbFaasOffline.zip");
        oldZipFile.delete();
        File oldOrigZipFile = new File(appfolderpath.getAbsolutePath() + "/dbFaasOffline_orig.zip");
        oldOrigZipFile.delete();
        modelDbFile = new File(appfolderpath.getAbsolutePath() + "/faas_v1-codecexceptionbybrandandcolorformat.csv");
        modelDbFile.delete();
        modelNameDbFile = new File(appfolderpath.getAbsolutePath() + "/faas_v1-codecexceptionbymodelname.csv");
        modelNameDbFile.delete();
        sdkExceptionDbFile = new File(appfolderpath.getAbsolutePath() + "/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
        sdkExceptionDbFile.delete();
        return result;
    }

    /**
     * Returns column 3 of the first row whose column 1 equals the brand and whose column 2 parses
     * to the colour format; column 0 is ignored. Example: row "x;BrandA;21;4" with brand "BrandA"
     * and format 21 returns 4.
     */
    private static int lookupBrandColorException(String deviceBrand, int colorFormat) throws FileNotFoundException {
        FileInputStream stream = new FileInputStream(modelDbFile);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    br.close();
                    return -1;
                } else if (line.split(";")[1].contentEquals(deviceBrand) && Integer.parseInt(line.split(";")[2]) == colorFormat) {
                    return Integer.parseInt(line.split(";")[3]);
                }
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Applies only when vUID contains "vsc" and the codec name contains "sec", both
     * case-insensitive; otherwise it returns -1 without opening the SDK CSV, so that file's
     * absence matters only in this case. A row whose first column equals the model gives 5 below
     * Android 16 and 2 otherwise.
     */
    private static int lookupSdkException(String vUID, int androidversion, String deviceModel, String codecName) throws FileNotFoundException {
        if (!vUID.toLowerCase().contains("vsc") || !codecName.toLowerCase().contains("sec")) {
            return -1;
        }
        FileInputStream stream = new FileInputStream(sdkExceptionDbFile);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    br.close();
                    return -1;
                } else if (line.split(";")[0].contentEquals(deviceModel)) {
                    if (androidversion < 16) {
                        return 5;
                    }
                    return 2;
                }
            }
        } catch (IOException e) {
            return -1;
        }
    }

    // Each decoded byte replaces the key byte used for the next block
    private static void xorDecode(byte[] b_out, int size) {
        // size must not exceed four, the key length; callers pass the count from a four-byte read.
        // Example: key byte 0x10 and encoded byte 0x35 give 0x25, which then decodes byte 0 of the
        // next block.
        for (int i = 0; i < size; i++) {
            b_out[i] = (byte) (xorKey[i] ^ b_out[i]);
            xorKey[i] = b_out[i];
        }
    }

    /**
     * Exact matches on "i686", "x86_64" or "x86" give 2 from Android 16 and 5 below; any other
     * value gives -1, and a null value throws inside the try and also gives -1.
     */
    private static int lookupArchException(int androidversion, String os_arch) {
        try {
            if (!os_arch.contentEquals("i686") && !os_arch.contentEquals("x86_64") && !os_arch.contentEquals("x86")) {
                return -1;
            }
            if (androidversion >= 16) {
                return 2;
            }
            return 5;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Any platform string containing "sofia3g" gives 1 from Android 16 and 5 below; otherwise, or
     * for null, the result is -1.
     */
    private static int lookupPlatformException(int androidVersion, String devicePlatform) {
        try {
            if (!devicePlatform.contains("sofia3g")) {
                return -1;
            }
            if (androidVersion >= 16) {
                return 1;
            }
            return 5;
        } catch (Exception e) {
            return -1;
        }
    }
}
