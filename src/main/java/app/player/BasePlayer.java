/*
 * Base of a media player that drives a PlayerEngine, keeps a string state, and sends state changes
 * and progress to registered listeners. Subclasses must assign engine before play, stop,
 * onPrepared, setItem or seekTo are called, because these use it without a null check. The getters
 * instead fall back to 0, empty lists or null. Starting playback requests audio focus and mutes
 * the music stream when focus is denied, and a focus listener then mutes, unmutes or stops as
 * focus changes. While playing, a scheduled task samples position, duration and buffered position
 * every 300 ms and posts them to listeners on the main thread.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import hr.cs.aviion.player.item.PlayerItem;
import hr.cs.aviion.player.track.PlayerAudioTrack;
import hr.cs.aviion.player.track.PlayerSubtitleTrack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BasePlayer {

    protected String state;
    /**
     * Copy-on-write, so dispatch loops iterate a snapshot while listeners may be added from other
     * threads; duplicates are not filtered, so a listener added twice is called twice.
     */
    protected List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    protected PlayerEngine engine;
    protected PlayerHost host;
    protected PlayerItem currentItem;
    private String errorMessage;
    private int errorCode;
    private ScheduledExecutorService progressExecutor;
    private Runnable progressTask;
    private int flags;
    private boolean muted;

    private AudioFocusListener focusListener;
    private AudioManager audioManager;

    /**
     * Number of mute requests since the last unmute, which sets how many times the unmute loop
     * repeats.
     */
    private int muteCount;

    public BasePlayer(Context context, PlayerHost host) {
        this.host = host;

        // Runs before audioManager and focusListener are set, so a host that calls back into play,
        // pause or setMuted from onPlayerAttached would find them null.
        if (host != null) {
            host.onPlayerAttached(this);
        }

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
    }

    /**
     * Acts only through engine.setMuted rather than stopping playback, and does nothing until an
     * engine exists.
     */
    public void setSuspended(boolean suspended) {
        if (engine != null) {
            engine.setMuted(suspended);
        }
    }

    public String getErrorType() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public PlayerItem getCurrentItem() {
        return currentItem;
    }

    public String getState() {
        return state;
    }

    public long getPosition() {
        return engine != null ? engine.getPosition() : 0;
    }

    public ArrayList<PlayerSubtitleTrack> getSubtitleTracks() {
        // Returns a new empty list when there is no engine or it reports null, so callers never
        // receive null.
        return engine != null && engine.getSubtitleTracks() != null ? engine.getSubtitleTracks() : new ArrayList<>();
    }

    public long getDuration() {
        return engine != null ? engine.getDuration() : 0;
    }

    public ArrayList<PlayerAudioTrack> getAudioTracks() {
        return engine != null && engine.getAudioTracks() != null ? engine.getAudioTracks() : new ArrayList<PlayerAudioTrack>();
    }

    /**
     * Leaves state and progress updates untouched; only the engine mute and the focus release
     * happen here.
     */
    public void pause() {
        setSuspended(true);
        releaseAudioFocus();
    }

    public void play() {
        // If focus is denied the stream is muted but playback still starts; a later
        // AUDIOFOCUS_GAIN or a PAUSED state unmutes it.
        if (!requestAudioFocus()) {
            setMuted(true);
        }
        engine.play();
        startProgressUpdates();
    }

    public void onCompleted() {
        // State is set before stop, so listeners see COMPLETED before the engine stops and
        // progress ticks end.
        setState("COMPLETED");
        stop();
    }

    public void release() {

    }

    private void releaseAudioFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }

    public void onPrepared() {
        setState("PREPARED");
        if (!requestAudioFocus()) {
            setMuted(true);
        }
        engine.prepare();
        startProgressUpdates();
    }

    private boolean requestAudioFocus() {
        // Asks for lasting focus on the music stream; any result other than
        // AUDIOFOCUS_REQUEST_GRANTED counts as denied.
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void stop() {
        engine.stop();
        releaseAudioFocus();
        stopProgressUpdates();
    }

    private void startProgressUpdates() {
        // This guard makes repeated play or onPrepared calls reuse the running schedule instead of
        // stacking executors.
        if (progressExecutor == null && progressTask == null) {
            progressExecutor = Executors.newScheduledThreadPool(5);
            progressTask = new Runnable() {
                @Override
                public void run() {
                    // Runs on an executor thread; the values are read there and captured as
                    // finals, and a main-looper Handler moves the listener calls onto the UI
                    // thread.
                    final long position = getPosition();
                    final long duration = getDuration();
                    final long buffered = getBufferedPosition();

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (PlayerListener listener : listeners)
                                listener.onProgress(position, duration, buffered);
                        }
                    });
                }
            };
            // first tick is aligned to the start of the next full second
            Calendar cal = Calendar.getInstance();
            // Example: at 12:00:00.250 the delay is 750 ms, so the first tick comes at
            // 12:00:01.000 and then every 300 ms; at .000 exactly it waits a full 1000 ms.
            int delay = 1000 - cal.get(Calendar.MILLISECOND);

            progressExecutor.scheduleAtFixedRate(progressTask, delay, 300, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressExecutor != null) {
            // shutdown lets a running tick finish but starts no more; nulling both fields lets the
            // next start build a fresh executor.
            progressExecutor.shutdown();
            progressTask = null;
            progressExecutor = null;
        }
    }

    private void seekRelative(long offset) {
        // Example: with position 5000 and duration 60000, seekBackward(10000) gives -5000, clamped
        // to 0, and seekForward(70000) gives 75000, clamped to 60000.
        long pos = getPosition() + offset;
        if (pos < 0)
            pos = 0;
        else if (pos > getDuration())
            pos = getDuration();

        engine.seekTo(pos);
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void seekForward(long ms) {
        seekRelative(ms);
    }

    public void setState(String state) {
        setStateWithInfo(state, "NONE");
    }

    public void seekBackward(long seekOffsetMilliseconds) {
        seekRelative((seekOffsetMilliseconds * -1));
    }

    public boolean hasFlag(int flag) {
        // Every bit of flag must be set: with flags 0b101, hasFlag(0b100) is true, hasFlag(0b110)
        // is false, and hasFlag(0) is always true.
        return (flags & flag) == flag;
    }

    /**
     * True while playing with every bit of flag set, e.g. a radio item in background mode 1.
     */
    public boolean isActive(int flag) {
        return hasFlag(flag) && TextUtils.equals(state, "PLAYING");
    }

    protected void setStateWithInfo(String state, String errorCode) {
        // Setting the current state again does nothing, not even a notification, so a repeated
        // ERROR keeps the first message.
        if (!TextUtils.equals(state, this.state)) {
            // NEW_TRACK_INFO goes to listeners but is not stored, so it never equals this.state
            // and every such call notifies.
            if (!TextUtils.equals(state, "NEW_TRACK_INFO"))
                this.state = state;
            // For ERROR the second argument becomes the message returned by getErrorType; setState
            // passes NONE, which other states ignore.
            if (TextUtils.equals(state, "ERROR"))
                this.errorMessage = errorCode;
            else if (TextUtils.equals(state, "PAUSED")) {
                // Entering PAUSED lifts any mute left over from focus loss or denied focus.
                if (muted)
                    setMuted(false);
            }

            for (PlayerListener l : listeners) {
                l.onStateChanged(state);
            }
        }
    }

    public long getBufferedPosition() {
        return engine != null ? engine.getBufferedPosition() : 0;
    }

    public void onBufferProgress(int bufferPercentage) {
        // Below 100 the state moves to BUFFERING once; 100 or more switches to PLAYING, which
        // setStateWithInfo skips if already playing.
        if (bufferPercentage < 100) {
            if (!TextUtils.equals("BUFFERING", state))
                setState("BUFFERING");
        } else {

            setState("PLAYING");
        }
    }

    public void setError(String error) {
        setStateWithInfo("ERROR", error);
    }

    public void setItem(PlayerItem item) {
        currentItem = item;
        engine.setItem(item);
    }

    public void seekTo(long time) {
        engine.seekTo(time);
    }

    // every mute call is counted so that unmuting releases all of them
    public void setMuted(boolean mute) {
        if (mute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            muteCount++;
        } else {
            for (int index = 0; index < muteCount; index++) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            muteCount = 0;
        }
        // muted records only the last request, while muteCount holds how many mutes are
        // outstanding.
        muted = mute;
    }

    public void setMode(int flags) {
        this.flags = flags;
    }

    public void setSubtitleTrack(PlayerSubtitleTrack track) {
        if (engine != null)
            engine.setSubtitleTrack(track);
    }

    public PlayerSubtitleTrack getSubtitleTrack() {
        return engine != null && engine.getSubtitleTrack() != null ? engine.getSubtitleTrack() : null;
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Permanent loss stops only radio items and other items keep playing; focus
                    // changes not listed, such as ducking, are ignored.
                    if (getCurrentItem() != null && "radio".equals(getCurrentItem().getType()))
                        stop();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Transient loss mutes, and the matching AUDIOFOCUS_GAIN unmutes through the
                    // muted flag.
                    setMuted(true);
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    if (muted)
                        setMuted(false);
                    break;
            }
        }
    }
}
