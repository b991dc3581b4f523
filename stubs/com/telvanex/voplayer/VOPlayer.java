/*
 * Stand-in for the player SDK's native engine, com.telvanex.voplayer.VOPlayer (a decoder and
 * renderer in native libraries that do not run here). It draws nothing and creates no GL or native
 * surfaces. It probes the stream URL for an HLS playlist to learn the duration (VOD when the
 * playlist ends, live otherwise) and the audio and subtitle renditions, keeps a media clock, and
 * reports through the listeners the app registers, on the main looper: prepared, buffering 100 once
 * started, an info event once the tracks are known, subtitle cues (2100 show / 2200 clear) from the
 * chosen WebVTT rendition, seek complete, completion at the end, and errors (4000/4001 when the
 * host cannot be reached, 4000/4002 when the stream is missing). The SDK licence calls and the VCAS
 * credentials always refuse. Short member names are the ones the app calls.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOPlayer {
    /** Info event sent once the stream's tracks are known. */
    public static final int EVENT_TRACKS_AVAILABLE = 1100;
    public static final int EVENT_SUBTITLE_SHOW = 2100;
    public static final int EVENT_SUBTITLE_CLEAR = 2200;
    public static final int ERROR_SOURCE = 4000;
    public static final int ERROR_SOURCE_NETWORK = 4001;
    public static final int ERROR_SOURCE_STREAM = 4002;

    private static final int TICK_MS = 100;
    private static final int TIMEOUT_MS = 5000;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** Buffering percentage. */
    public interface h {
        void a(VOPlayer player, int percent);
    }

    /** Playback reached the end. */
    public interface i {
        void c(VOPlayer player);
    }

    /** Error; returns whether it was handled. */
    public interface k {
        boolean a(VOPlayer player, int what, int extra);
    }

    /** Info or subtitle event. */
    public interface l {
        boolean b(VOPlayer player, int event, int param);
    }

    /** Prepared. */
    public interface n {
        void a(VOPlayer player);
    }

    /** Seek complete. */
    public interface o {
        void b(VOPlayer player);
    }

    public interface OnProgressListener {
    }

    public interface OnPreparedListener {
    }

    public interface OnExtendedInfoListener {
    }

    public interface OnCustomEventListener {
    }

    public enum PlayerIdType {
    }

    public enum PlayerVersion {
        VERSION_2
    }

    public static class AdInformation {
        public String adId;
        public String mediaUri;
        public String mimeType;
        public int width;
        public int height;
        public int expandedWidth;
        public int expandedHeight;
        public boolean scalable;
        public boolean closable;
        public boolean maintainAspectRatio;
    }

    public static class AdBannerParameters {
        public boolean visibility;
        /** Refresh period in seconds; 0 loads once. */
        public int duration;
        public String requestURL;
        public boolean closable;
        public AdBannerEventListener eventListener;

        public enum AdBannerEvent {
            AD_BANNER_EVENT_CHANGED,
            AD_BANNER_EVENT_CLICKED,
            AD_BANNER_EVENT_DIMENSIONS_CHANGED,
            AD_BANNER_EVENT_REPORTED
        }

        public interface AdBannerEventListener {
            void onAdBannerEvent(AdBannerEvent event, Object info);
        }
    }

    /** The VCAS client: it has no server here, so initialisation always refuses. */
    public static final class CredentialsHandler {
        private String serverUrl;
        private String deviceId;

        public void a(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public void b(String deviceId) {
            this.deviceId = deviceId;
        }

        public void a() throws VOException {
            throw new VOException(VOStatusCode.ERROR_NOT_INITIALIZED, "no VCAS client for " + serverUrl + " / " + deviceId);
        }
    }

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, RELEASED }

    private static final class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private static final class Rendition {
        final String name;
        final String language;
        final String uri;

        Rendition(String name, String language, String uri) {
            this.name = name;
            this.language = language;
            this.uri = uri;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CredentialsHandler credentials = new CredentialsHandler();

    private h bufferingListener;
    private i completionListener;
    private k errorListener;
    private l infoListener;
    private n preparedListener;
    private o seekListener;

    private volatile State state = State.IDLE;
    private String url;
    private String platform;
    private VOSurfaceView display;
    private boolean startOver;
    private boolean screenOn;
    private int mode;
    private HashMap<String, Object> options;
    /** Incremented on reset/stop/release so a late probe result is dropped. */
    private volatile int generation;

    private volatile long duration;
    private volatile long basePosition;
    private volatile long startedAt;
    private volatile List<Rendition> audioRenditions;
    private volatile List<Rendition> subtitleRenditions;

    private int selectedSubtitle = -1;
    private boolean subtitlesEnabled;
    private volatile List<Cue> cues = new ArrayList<Cue>();
    private int shownCue;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED) {
                return;
            }
            long position = f();
            updateSubtitle(position);
            if (duration > 0 && position >= duration) {
                basePosition = duration;
                state = State.COMPLETED;
                clearSubtitle();
                if (completionListener != null) {
                    completionListener.c(VOPlayer.this);
                }
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public VOPlayer(Context context) {
        this.context = context;
    }

    // ---- SDK licence: there is no licence here, and activation always refuses ----

    public static boolean i(Context context) {
        return false;
    }

    public static boolean a(Context context, boolean force, boolean benchmark) {
        return false;
    }

    public static PlayerVersion getPlayerVersion() {
        return PlayerVersion.VERSION_2;
    }

    public static String getSdkVersion(Context context) {
        return "0.0.0";
    }

    /** The licence option: none. */
    public static String getPlayerVariant(Context context) {
        return "";
    }

    public static String getPlayerId(Context context) {
        return getSdkVersion(context);
    }

    // ---- listeners ----

    public void a(h listener) {
        bufferingListener = listener;
    }

    public void a(i listener) {
        completionListener = listener;
    }

    public void a(k listener) {
        errorListener = listener;
    }

    public void a(l listener) {
        infoListener = listener;
    }

    public void a(n listener) {
        preparedListener = listener;
    }

    public void a(o listener) {
        seekListener = listener;
    }

    // ---- setup ----

    /** The platform name. */
    public void c(String platform) {
        this.platform = platform;
    }

    /** The display; nothing is drawn on it. */
    public void a(VOSurfaceView display) {
        this.display = display;
    }

    /** Keeps the screen on while playing. */
    public void d(boolean screenOn) {
        this.screenOn = screenOn;
    }

    /** Video scaling mode. */
    public void d(int mode) {
        this.mode = mode;
    }

    public void a(HashMap<String, Object> options) {
        this.options = options;
    }

    /** Start-over (timeshift) playback of a programme. */
    public void b(boolean startOver) {
        this.startOver = startOver;
    }

    public CredentialsHandler b() {
        return credentials;
    }

    /** Sets the data source. */
    public void b(String url) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (url == null) {
            throw new IllegalArgumentException("no stream URL");
        }
        this.url = url;
        state = State.INITIALIZED;
    }

    /** Prepares asynchronously: probes the stream on a worker thread. */
    public void t() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        final int probeGeneration = generation;
        final String probeUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                try {
                    probe(probeUrl);
                } catch (UnknownHostException e) {
                    error = ERROR_SOURCE_NETWORK;
                } catch (java.net.ConnectException e) {
                    error = ERROR_SOURCE_NETWORK;
                } catch (java.net.SocketTimeoutException e) {
                    error = ERROR_SOURCE_NETWORK;
                } catch (IOException e) {
                    error = ERROR_SOURCE_STREAM;
                } catch (IllegalArgumentException e) {
                    error = ERROR_SOURCE_STREAM;
                }
                final int result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (probeGeneration != generation || state != State.PREPARING) {
                            return;
                        }
                        if (result != 0) {
                            fail(ERROR_SOURCE, result);
                            return;
                        }
                        state = State.PREPARED;
                        basePosition = 0;
                        if (preparedListener != null) {
                            preparedListener.a(VOPlayer.this);
                        }
                        sendInfo(EVENT_TRACKS_AVAILABLE, subtitleRenditions.size());
                    }
                });
            }
        }).start();
    }

    // ---- transport ----

    /** Starts or resumes. */
    public void w() {
        if (state == State.STARTED) {
            return;
        }
        if (state != State.PREPARED && state != State.PAUSED && state != State.COMPLETED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state == State.COMPLETED) {
            basePosition = 0;
        }
        state = State.STARTED;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == State.STARTED && bufferingListener != null) {
                    bufferingListener.a(VOPlayer.this, 100);
                }
            }
        });
        handler.postDelayed(tick, TICK_MS);
    }

    /** Starts at a position in milliseconds. */
    public void a(double positionMs) {
        if (state != State.PREPARED && state != State.PAUSED && state != State.COMPLETED) {
            throw new IllegalStateException("start in state " + state);
        }
        basePosition = clamp((long) positionMs);
        if (state == State.COMPLETED) {
            state = State.PAUSED;
        }
        w();
    }

    /** Pauses. */
    public void s() {
        if (state == State.STARTED) {
            basePosition = f();
            state = State.PAUSED;
            handler.removeCallbacks(tick);
        } else if (state != State.PAUSED) {
            throw new IllegalStateException("pause in state " + state);
        }
    }

    /** Seeks to a position in milliseconds. */
    public void c(int positionMs) {
        if (state != State.PREPARED && state != State.STARTED && state != State.PAUSED && state != State.COMPLETED) {
            throw new IllegalStateException("seekTo in state " + state);
        }
        basePosition = clamp(positionMs);
        startedAt = SystemClock.uptimeMillis();
        if (state == State.COMPLETED) {
            state = State.PAUSED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.RELEASED) {
                    updateSubtitle(f());
                    if (seekListener != null) {
                        seekListener.b(VOPlayer.this);
                    }
                }
            }
        });
    }

    /** Stops. */
    public void x() {
        if (state == State.IDLE || state == State.RELEASED) {
            throw new IllegalStateException("stop in state " + state);
        }
        generation++;
        handler.removeCallbacks(tick);
        basePosition = 0;
        state = State.STOPPED;
    }

    /** Releases. */
    public void u() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        state = State.RELEASED;
        display = null;
    }

    /** Resets to the idle state, keeping the listeners. */
    public void v() {
        if (state == State.RELEASED) {
            throw new IllegalStateException("reset after release");
        }
        generation++;
        handler.removeCallbacksAndMessages(null);
        state = State.IDLE;
        url = null;
        duration = 0;
        basePosition = 0;
        audioRenditions = null;
        subtitleRenditions = null;
        selectedSubtitle = -1;
        cues = new ArrayList<Cue>();
        shownCue = 0;
    }

    public boolean r() {
        return state == State.STARTED;
    }

    /** Duration in ms; 0 for live streams. */
    public long g() {
        return duration;
    }

    /** Position in ms. */
    public long f() {
        long position = basePosition;
        if (state == State.STARTED) {
            position += SystemClock.uptimeMillis() - startedAt;
        }
        return clamp(position);
    }

    // ---- tracks and subtitles ----

    /** Subtitle tracks; null until the stream is prepared. */
    public VOSubtitleTrack[] n() {
        List<Rendition> renditions = subtitleRenditions;
        if (renditions == null) {
            return null;
        }
        VOSubtitleTrack[] tracks = new VOSubtitleTrack[renditions.size()];
        for (int index = 0; index < tracks.length; index++) {
            Rendition rendition = renditions.get(index);
            tracks[index] = new VOSubtitleTrack(rendition.name, rendition.language, index, index == 0, 3);
        }
        return tracks;
    }

    /** Audio tracks; null until the stream is prepared. */
    public VOAudioTrack[] getAudioTracks() {
        List<Rendition> renditions = audioRenditions;
        if (renditions == null) {
            return null;
        }
        VOAudioTrack[] tracks = new VOAudioTrack[renditions.size()];
        for (int index = 0; index < tracks.length; index++) {
            tracks[index] = new VOAudioTrack(renditions.get(index).name, renditions.get(index).language, null, index == 0, false);
        }
        return tracks;
    }

    /** Selects a subtitle track by label and index. */
    public void a(String label, Integer index) {
        List<Rendition> renditions = subtitleRenditions;
        if (renditions == null || index == null || index < 0 || index >= renditions.size()) {
            // not a track of this stream: the selection stays as it was
            return;
        }
        if (selectedSubtitle != index) {
            selectedSubtitle = index;
            clearSubtitle();
            cues = new ArrayList<Cue>();
            if (subtitlesEnabled) {
                loadCues(renditions.get(index));
            }
        }
    }

    /** Shows or hides subtitles. */
    public void e(boolean enabled) {
        boolean wasEnabled = subtitlesEnabled;
        subtitlesEnabled = enabled;
        if (!enabled) {
            clearSubtitle();
        } else if (!wasEnabled && selectedSubtitle >= 0 && subtitleRenditions != null) {
            loadCues(subtitleRenditions.get(selectedSubtitle));
        }
    }

    /** The subtitle cue an EVENT_SUBTITLE_SHOW named. */
    public VOSubtitle b(int id) throws UnsupportedEncodingException {
        List<Cue> current = cues;
        if (id < 1 || id > current.size()) {
            return null;
        }
        VOSubtitle subtitle = new VOSubtitle(current.get(id - 1).text);
        setSubType(subtitle, 3);
        return subtitle;
    }

    // ---- internals ----

    private long clamp(long position) {
        if (position < 0) {
            return 0;
        }
        return duration > 0 && position > duration ? duration : position;
    }

    private void fail(int what, int extra) {
        generation++;
        handler.removeCallbacks(tick);
        state = State.ERROR;
        if (errorListener != null) {
            errorListener.a(this, what, extra);
        }
    }

    private void sendInfo(int event, int param) {
        if (infoListener != null) {
            infoListener.b(this, event, param);
        }
    }

    private void clearSubtitle() {
        if (shownCue != 0) {
            int cue = shownCue;
            shownCue = 0;
            sendInfo(EVENT_SUBTITLE_CLEAR, cue);
        }
    }

    private void updateSubtitle(long position) {
        if (!subtitlesEnabled) {
            return;
        }
        List<Cue> current = cues;
        int active = 0;
        for (int index = 0; index < current.size(); index++) {
            if (current.get(index).start <= position && position < current.get(index).end) {
                active = index + 1;
                break;
            }
        }
        if (active != shownCue) {
            clearSubtitle();
            if (active != 0) {
                shownCue = active;
                sendInfo(EVENT_SUBTITLE_SHOW, active);
            }
        }
    }

    /** The engine sets the subtitle's type natively; the same field is written here. */
    private static void setSubType(VOSubtitle subtitle, int type) {
        try {
            Field field = VOSubtitle.class.getDeclaredField("mSubType");
            field.setAccessible(true);
            field.setInt(subtitle, type);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadCues(final Rendition rendition) {
        final int loadGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Cue> loaded = new ArrayList<Cue>();
                try {
                    String text = read(rendition.uri);
                    if (text.startsWith("#EXTM3U")) {
                        for (String segment : segmentUris(text, rendition.uri)) {
                            parseWebVtt(read(segment), loaded);
                        }
                    } else {
                        parseWebVtt(text, loaded);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration == generation && subtitleRenditions != null && selectedSubtitle >= 0
                                && subtitleRenditions.get(selectedSubtitle) == rendition) {
                            cues = loaded;
                            updateSubtitle(f());
                        }
                    }
                });
            }
        }).start();
    }

    /** Reads the stream's playlist, if it has one, for duration and renditions. */
    private void probe(String streamUrl) throws IOException {
        List<Rendition> audio = new ArrayList<Rendition>();
        List<Rendition> subtitles = new ArrayList<Rendition>();
        long length = 0;
        URI uri = URI.create(streamUrl.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
            String playlist = read(uri.toString());
            if (playlist.startsWith("#EXTM3U")) {
                String media = playlist;
                String mediaUrl = uri.toString();
                String variant = null;
                String[] lines = playlist.split("\r?\n");
                for (int index = 0; index < lines.length; index++) {
                    String line = lines[index].trim();
                    if (line.startsWith("#EXT-X-MEDIA:")) {
                        HashMap<String, String> attributes = attributes(line.substring(13));
                        String type = attributes.get("TYPE");
                        Rendition rendition = new Rendition(attributes.get("NAME"), attributes.get("LANGUAGE"),
                                attributes.get("URI") != null ? resolve(mediaUrl, attributes.get("URI")) : null);
                        if ("AUDIO".equals(type)) {
                            audio.add(rendition);
                        } else if ("SUBTITLES".equals(type) && rendition.uri != null) {
                            subtitles.add(rendition);
                        }
                    } else if (line.startsWith("#EXT-X-STREAM-INF") && variant == null) {
                        for (int next = index + 1; next < lines.length; next++) {
                            if (!lines[next].trim().isEmpty() && !lines[next].trim().startsWith("#")) {
                                variant = resolve(mediaUrl, lines[next].trim());
                                break;
                            }
                        }
                    }
                }
                if (variant != null) {
                    media = read(variant);
                }
                if (media.contains("#EXT-X-ENDLIST")) {
                    double seconds = 0;
                    Matcher matcher = Pattern.compile("#EXTINF:\\s*([0-9.]+)").matcher(media);
                    while (matcher.find()) {
                        seconds += Double.parseDouble(matcher.group(1));
                    }
                    length = Math.round(seconds * 1000);
                }
            }
        } else if (scheme.isEmpty()) {
            throw new IllegalArgumentException("no stream URL scheme: " + streamUrl);
        }
        // other schemes (udp, rtsp, rtmp) are live streams that are not probed
        duration = length;
        audioRenditions = audio;
        subtitleRenditions = subtitles;
    }

    private static HashMap<String, String> attributes(String list) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        Matcher matcher = ATTRIBUTE.matcher(list);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    private static List<String> segmentUris(String playlist, String base) {
        List<String> uris = new ArrayList<String>();
        for (String line : playlist.split("\r?\n")) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                uris.add(resolve(base, line.trim()));
            }
        }
        return uris;
    }

    private static String resolve(String base, String reference) {
        return URI.create(base).resolve(reference).toString();
    }

    private static void parseWebVtt(String text, List<Cue> into) {
        String[] blocks = text.replace("\r\n", "\n").split("\n\\s*\n");
        for (String block : blocks) {
            String[] lines = block.trim().split("\n");
            for (int index = 0; index < lines.length; index++) {
                if (lines[index].contains("-->")) {
                    String[] times = lines[index].split("-->");
                    StringBuilder cue = new StringBuilder();
                    for (int line = index + 1; line < lines.length; line++) {
                        if (cue.length() > 0) {
                            cue.append('\n');
                        }
                        cue.append(lines[line]);
                    }
                    into.add(new Cue(vttTime(times[0]), vttTime(times[1].trim().split("\\s+")[0]), cue.toString()));
                    break;
                }
            }
        }
    }

    /** "hh:mm:ss.mmm" or "mm:ss.mmm" in ms. */
    private static long vttTime(String time) {
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    private static String read(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
            throw new FileNotFoundException(address + ": HTTP " + ((HttpURLConnection) connection).getResponseCode());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // a playlist starts with #EXTM3U; of anything else only the start is needed
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (out.size() >= 7 && !out.toString("UTF-8").startsWith("#EXTM3U") && !out.toString("UTF-8").startsWith("WEBVTT")) {
                    break;
                }
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
