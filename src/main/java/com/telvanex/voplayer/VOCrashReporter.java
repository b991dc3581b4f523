/*
 * Installs a process-wide uncaught-exception handler that turns a crash into an exception name and
 * a stack-trace text, hands both to native code to write a report, and then passes the crash on to
 * the handler that was installed before. enable must run first: it installs or removes the
 * handler, switches native logging on or off, and stores the Context that every file and report
 * step reads. On a later run, sendPendingCrashReport reads crashreport.txt from the app's files
 * directory and splits it into sections. It decodes the event log, builds a JSON report with
 * device details, gzips and XOR-encodes it, and posts it on a background thread, deleting the file
 * once the server answers 200. logEvent forwards formatted lines to native code only while
 * reporting is enabled.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.telvanex.common.HttpUtils;
import com.telvanex.common.HttpUtils.HttpResponse2;

/**
 * Defines a helper to register an exception handler that saves the stack trace
 * in a file on the filesystem. The file content comprises:
 * - text: exception message (Throwable.getLocalizedMessage())
 * - list: stack trace elements (StackTraceElement[] with STE.getClassName()+"."+STE.getMethodName()+"("+STE.getLineNumber()+")" per line)
 */
public final class VOCrashReporter {

    /**
     * Default exception handler at class load
     */
    private static Thread.UncaughtExceptionHandler defaultHandler = null;

    /**
     * Previous exception handler
     */
    private static Thread.UncaughtExceptionHandler previousHandler = null;

    /**
     * Specified exception handler
     */
    private static CrashHandler crashHandler = null;

    /**
     * Is it enabled
     */
    private static boolean enabled = false;

    /**
     * Context
     */
    private static Context context = null;

    /**
     * Read only by getEvents, which casts each entry to String and joins them with newlines.
     */
    private static ArrayList events = new ArrayList();

    /**
     * Event log key
     */
    private static final byte[] eventLogKey = {};

    /**
     * Report payload key
     */
    private static final byte[] payloadKey = {};

    static {

        // Store default handler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Register fallback handler
        crashHandler = new CrashHandler();
    }

    /** Exception handler */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Builds the name and trace, and writes them through native code when a Context is stored.
         * It then forwards the same thread and throwable to previousHandler, or to the handler
         * captured at class load when none was recorded, so the app's normal crash handling still
         * runs.
         */
        @Override
        public final void uncaughtException(final Thread thread, final Throwable throwable) {
            // Every failure while building or writing the report is swallowed here, so forwarding
            // to the earlier handler is not skipped.
            try {
                // Kept when throwable is null; the trace text then stays empty.
                String exceptionName = "unknown";
                final StringBuilder exceptionStacktrace = new StringBuilder();
                if (null != throwable) {

                    try {
                        // Takes the cause's text up to its first colon, e.g. "java.io.IOException:
                        // disk full" gives "java.io.IOException". A null cause, or text with no
                        // colon (indexOf gives -1 and substring throws), falls back to the
                        // throwable's own toString.
                        exceptionName = throwable.getCause().toString().substring(0, throwable.getCause().toString().indexOf(":"));
                    } catch (final Exception e1) {
                        try {
                            exceptionName = throwable.toString();
                        } catch (final Exception e2) {
                            exceptionName = "crash report error";
                        }
                    }
                    // Gather info
                    exceptionStacktrace.append(throwable.getLocalizedMessage());
                    // The message is appended first with no newline, so the first frame shares its
                    // line; a null message is appended as the text "null".
                    final StackTraceElement steList[] = throwable.getStackTrace();
                    for (final StackTraceElement ste: steList) {
                        // Each frame becomes one line such as com.example.Foo.bar(42).
                        exceptionStacktrace.append(ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getLineNumber() + ")" + "\n");
                    }
                }
                // context is set only by enable, so nothing is written before the first enable
                // call.
                if (context != null) {
                    // Write crash report in File system
                    VOCrashReporter.nativeCR_writeReport(exceptionName, exceptionStacktrace.toString());
                }
            } catch (final Exception e) {
            }
            // Use previous handler
            if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
            else if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Decode events
     * @param events Crash report content
     * @param crashTime Crash time entry of the report
     * @return String decoded events
     */
    private static String decodeEvents(String events, String crashTime) {

        // Kept when any decode step throws, e.g. a missing "Events : \n" marker or a crash-time
        // character that is not a digit.
        String decodedEvents = "no data";

        try {
            // Decode Base64
            byte[] eventLogDecoded = Base64.decode(events.split("Events : \n")[1], Base64.NO_WRAP);
            byte[] eventLogFlipped = new byte[eventLogDecoded.length];
            // Retrieve first digit in crash time as offset for XOR
            String[] m_crashDate = crashTime.split("Crash time : ")[1].split("");

            // For a section "Crash time : 7..." the offset is 7, so byte 0 uses key index 7, byte
            // 1 index 8, and so on, wrapping at 59.
            int offset = Integer.parseInt(m_crashDate[0]) % 59;
            // XOR decoding
            int i = 0;
            for (byte b: eventLogDecoded) {
                // Byte i is XORed with eventLogKey[(i + offset) % 59], so the key index cycles
                // through 59 positions starting at the offset.
                Arrays.fill(eventLogFlipped, i, i + 1, (byte) (b ^ eventLogKey[(i + offset) % 59]));
                i++;
            }

            // Bytes become text with the platform default charset.
            decodedEvents = new String(eventLogFlipped);

        } catch (final Exception err) {
        }
        // The header is put back in front so the EVENTSLOG value starts like the file section did.
        return "Events : \n" + decodedEvents;
    }

    /**
     * Compress to gzip and encrypt event log
     * @param log Unencrypted log
     * @return Encrypted GZipped log
     */
    private static byte[] compressAndEncrypt(final String log) {

        // Compress To GZIP
        try {
            // The log length only sizes the initial buffer; the stream grows as needed.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(log.length());
            final GZIPOutputStream gzos = new GZIPOutputStream(baos);
            gzos.write(log.getBytes());
            // close writes the gzip trailer, so the bytes must be read only after it.
            gzos.close();
            final byte[] zipBytes = baos.toByteArray();
            // Encrypt
            final byte[] encodedBytes = new byte[zipBytes.length];
            int i = 0;
            for (byte b: zipBytes) {
                // Byte i is XORed with payloadKey[i % 158], so the key repeats every 158 bytes of
                // compressed output.
                Arrays.fill(encodedBytes, i, i + 1, (byte) (b ^ payloadKey[i % 158]));
                i++;
            }
            return encodedBytes;
        } catch (final Exception e) {
            // On any failure the caller still gets a body: the bytes of the text "gzip error",
            // which are then sent in place of the report.
            return new String("gzip error").getBytes();
        }

    }

    /**
     * Check if a crash report file exists
     */
    private static boolean hasPendingReport() {

        // Open crash report file
        try {
            // Throws while no Context has been stored; the catch turns that into false, so sending
            // does nothing before enable.
            final File storedFile = new File(context.getFilesDir(), "crashreport.txt");
            return storedFile.exists();
        } catch (final Exception err) {
            return false;
        }

    }

    /**
     * Enable/disable crash report
     *
     * @param context_p Context used to access the crash report file
     * @param enable_p If true crash reporting is enabled
     */
    public static void enable(final Context context_p, final boolean enable_p) {
        // Only a change of state acts. A second enable(true) would otherwise record crashHandler
        // itself as previousHandler, and forwarding would call it again without end. The context
        // and flag below are updated on every call.
        if (!enabled && enable_p) {
            // Register previous handler
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Register fallback handler
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            // Native logging is switched on only after the handler is installed.
            nativeCR_enable(true);
        } else if (enabled && !enable_p) {
            // Native logging is switched off before the earlier handler is put back.
            nativeCR_enable(false);
            // Restore previous handler if defined or default one
            Thread.setDefaultUncaughtExceptionHandler(previousHandler == null ? defaultHandler : previousHandler);
        }
        // Keep the context
        context = context_p;
        // Set flag
        enabled = enable_p;
    }

    /**
     * Delete pending crash report
     */
    private static void deletePendingReport() {
        try {
            // Reached after a 200 answer or when the file has fewer than four sections, so a
            // malformed report is dropped instead of being read again on every send.
            final File storedFile = new File(context.getFilesDir(), "crashreport.txt");
            storedFile.delete();
        } catch (final Exception err) {
        }
    }

    /**
     * Read crash report from the filestream
     */
    private static ArrayList readPendingReport() {

        // Sections in file order are read by sendPendingCrashReport as 0 crash time, 1 exception,
        // 2 stack trace and 3 events.
        ArrayList m_Content = new ArrayList<String>();

        try {

            // Open crash report file
            final InputStreamReader isr = new InputStreamReader(context.openFileInput("crashreport.txt"));
            final BufferedReader bufferedReader = new BufferedReader(isr);
            // Read file stream
            String m_crashData = "";
            StringBuilder m_crashBuilder = new StringBuilder();
            while ((m_crashData = bufferedReader.readLine()) != null) {

                // A line of sixteen dashes closes a section and is not kept; every other line gets
                // a trailing newline, so three separators give four sections.
                if (m_crashData.equalsIgnoreCase("----------------")) {
                    m_Content.add(m_crashBuilder.toString());
                    m_crashBuilder = new StringBuilder();
                } else m_crashBuilder.append(m_crashData + "\n");
            }
            // The text after the last separator is added even when empty.
            m_Content.add(m_crashBuilder.toString());
            bufferedReader.close();
            isr.close();

        } catch (final Exception err) {
        }
        // After a read error this holds only the sections finished so far, possibly none.
        return m_Content;
    }

    /**
     * Accessor getCrashReportFilename
     */
    public static String getCrashReportFilename() {
        return "crashreport.txt";
    }

    /**
     * Accessor getEvents
     */
    public static String getEvents() {
        // Each entry is followed by a newline; an empty list gives an empty string.
        StringBuilder eventsBuilder = new StringBuilder();
        for (Iterator iter = events.iterator(); iter.hasNext();) {
            eventsBuilder.append((String) iter.next() + "\n");
        }
        return eventsBuilder.toString();
    }

    /**
     * Init function
     */
    public static Boolean init() {
        // Always returns true and does no setup.
        return true;
    }

    /**
     * LogEvent
     */
    public static void logEvent(final String event) {
        // If event is enabled
        if (enabled) nativeCR_logEvent(event);
    }

    /**
     * Formats as "[category] desc", e.g. ("net", "open") gives "[net] open".
     */
    public static void logEvent(final String category, final String desc) {
        logEvent("[" + category + "] " + desc);
    }

    /**
     * Adds one line per map entry, so ("net", "open", {url=a}) gives "[net] open\n * url -> a\n".
     * Entries are cast to String, and a null map throws.
     */
    public static void logEvent(final String category, final String desc, final Map parameters) {
        final StringBuilder parametersBuilder = new StringBuilder();
        for (final Map.Entry<String, String> entry: ((Set<Map.Entry<String, String>>) parameters.entrySet())) {
            parametersBuilder.append(" * " + entry.getKey() + " -> " + entry.getValue() + "\n");
        }
        logEvent("[" + category + "] " + desc + "\n" + parametersBuilder.toString());
    }

    /**
     * Native functions
     */
    private native static void nativeCR_logEvent(final String event);

    private native static void nativeCR_writeReport(final String exceptionName, final String exceptionStacktrace);

    /**
     * Called with true after the handler is installed, and with false before the earlier handler
     * is restored.
     */
    private native static void nativeCR_enable(final Boolean enable);

    /**
     * Send pending crash report
     */
    public static void sendPendingCrashReport() {
        if (hasPendingReport()) {
            try {
                final ArrayList m_CrashReport = readPendingReport();
                // Fewer than four sections cannot fill the report fields, so the file is deleted
                // instead of sent.
                if (m_CrashReport != null && m_CrashReport.size() >= 4) {

                    // Use the last package name segment as version name
                    String versionName = context.getPackageName();
                    try {
                        // "com.example.app" gives "app"; with no dot, lastIndexOf is -1 and the
                        // whole name is kept.
                        versionName = versionName.substring(versionName.lastIndexOf(".") + 1);
                    } catch (final Exception e) {
                    }

                    final Date crashDate = new Date();
                    final JSONObject report = new JSONObject();
                    report.put("USER_CRASH_DATE", m_CrashReport.get(0));
                    report.put("EXCEPTION", m_CrashReport.get(1));
                    report.put("STACK_TRACE", m_CrashReport.get(2));
                    // The file's crash-time section is passed again because decodeEvents takes its
                    // XOR offset from it.
                    report.put("EVENTSLOG", decodeEvents((String) m_CrashReport.get(3), (String) m_CrashReport.get(0)));

                    report.put("REPORT_ID", UUID.randomUUID());
                    report.put("PACKAGE_NAME", context.getPackageName());
                    report.put("APP_VERSION_CODE", "1.0");
                    report.put("APP_VERSION_NAME", versionName);
                    report.put("BUILD", "1.0");
                    report.put("PHONE_MODEL", android.os.Build.MODEL);
                    report.put("PRODUCT", android.os.Build.BOARD);
                    report.put("BRAND", android.os.Build.MANUFACTURER);
                    report.put("OS_VERSION", "and " + android.os.Build.VERSION.RELEASE);
                    // This second put replaces the crash time read from the file, so the sent
                    // USER_CRASH_DATE is the time of sending.
                    report.put("USER_CRASH_DATE", crashDate.toString());
                    report.put("SDK_VERSION", VOPlayer.getPlayerId(context));
                    report.put("SDK_LICENSE_OPTION", VOPlayer.getPlayerVariant(context));

                    // Post async request
                    final Map headers = new HashMap();
                    final String authn = context.getPackageName();
                    final String saltKey = context.getPackageName();

                    final Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

                    sha256_HMAC.init(new SecretKeySpec("".getBytes(), "HmacSHA256"));
                    // The credential is the package name, a colon, and the hex HMAC-SHA256 of the
                    // package name; it is then Base64-encoded for the Basic scheme.
                    final String digest = authn + ":" + HttpUtils.bytesToHex(sha256_HMAC.doFinal(saltKey.getBytes()));

                    final String b64digest = Base64.encodeToString(digest.getBytes(), Base64.NO_WRAP);

                    // The body is built before the thread starts, so the thread only sends fixed
                    // bytes.
                    final byte[] payload = compressAndEncrypt(report.toString());

                    headers.put("Content-type", "application/json");
                    headers.put("Authorization", "Basic " + b64digest);
                    headers.put("Content-Encoding", "gzip");

                    // The request runs on its own thread so the caller is not blocked; payload and
                    // headers are final and captured by the Runnable.
                    final Thread m_threadCrashReport = new Thread(new Runnable() {

                        @Override
                        public final void run() {

                            final String requestURL = "https://crash-reports.example/crashreport/api";
                            final HttpResponse2 response = HttpUtils.request(requestURL, "POST", payload, headers, false);

                            // Only HTTP 200 deletes the file; any other status or a null response
                            // leaves it for the next call.
                            if (null != response && 200 == response.statusCode) deletePendingReport();
                            else {
                                final Integer respCode = response != null ? response.statusCode : -1;
                            }

                        }
                    });
                    m_threadCrashReport.start();

                } else deletePendingReport();
            } catch (final Exception err) {
            }
        }

    }

}
