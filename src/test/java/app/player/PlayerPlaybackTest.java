/*
 * Writes HLS fixtures into a temporary folder: a master playlist with two audio and two subtitle
 * renditions over a video of three 4 s segments. It then brings up a Robolectric host activity
 * that attaches the player fragment. Tests hand items to the player and move time forward by
 * advancing the main looper's clock. They check position, duration and track lists, and compare
 * the ordered state strings that onStateChanged collects. A separate test feeds engine code pairs
 * straight into a PlayerEventListener to check the error category each one yields.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.playback.PlaybackListener;
import app.player.subtitle.PlayerEventListener;
import app.player.subtitle.VOPlayerView;

import com.tv.za.van.customClasses.StreamHandle;
import com.valbenor.databaseClasses.cCustomer;

import hr.cs.aviion.player.item.AssetPlayerItem;
import hr.cs.aviion.player.item.PlayerItem;
import hr.cs.aviion.player.track.PlayerSubtitleTrack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays items through the app's own VOPlayerView and PlayerFragment in an activity, the way
 * AssetStreamingActivity does, against an HLS stream on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerPlaybackTest {

    /** Hosts the player like AssetStreamingActivity: a holder view, a VOPlayerView and its fragment. */
    public static class PlayerActivity extends FragmentActivity implements PlaybackListener, PlayerListener {
        /**
         * Set by the fragment's PlayerStateCallback; setUp fails unless it is true once the
         * activity has been set up.
         */
        VOPlayerView player;
        boolean ready;
        /**
         * Every state the player reports, in arrival order; tests search it directly or compare it
         * through mainStates.
         */
        final List<String> states = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout holder = new FrameLayout(this);
            holder.setId(View.generateViewId());
            setContentView(holder);

            // The view is built in code with null attributes, and its source, start position and
            // listener are set before the fragment is attached.
            player = new VOPlayerView(this, null);
            player.setSource("127.0.0.1", "company");
            player.setStartPosition(2);
            player.addListener(this);
            player.attachFragment(this, holder.getId(), new PlayerStateCallback() {
                @Override
                public void onReady() {
                    ready = true;
                }
            });
        }

        /**
         * Hands the item to the player. Most tests call this directly, while the geoblocking test
         * reaches playback through StreamHandle.startVod with this activity.
         */
        @Override
        public void onPlayItemReady(PlayerItem playerItem) {
            player.setItem(playerItem);
        }

        @Override
        public void onStateChanged(String state) {
            states.add(state);
        }

        @Override
        public void onProgress(long position, long duration, long buffered) {
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PlayerActivity activity;
    private File master;

    @Before
    public void setUp() throws IOException {
        // Three 4.0 s segments give a 12 s video, which is the 12000 ms duration the first test
        // expects.
        write("video.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n#EXTINF:4.0,\nseg2.ts\n#EXT-X-ENDLIST\n");
        // The English cues at 1–3 s and 5–6 s drive the subtitle test; the Croatian file has a
        // single cue.
        write("subs_en.vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:03.000\nHello there\n\n00:00:05.000 --> 00:00:06.000\nSecond line\n");
        write("subs_hr.vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:03.000\nBok\n");
        // English is the default audio rendition and German the second; the subtitles are English,
        // then Croatian. All of them are bound to the one video variant by group id.
        master = write("master.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"eng\",NAME=\"English\",DEFAULT=YES,URI=\"audio_en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"deu\",NAME=\"Deutsch\",URI=\"audio_de.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",LANGUAGE=\"eng\",NAME=\"English\",URI=\"subs_en.vtt\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",LANGUAGE=\"hrv\",NAME=\"Hrvatski\",URI=\"subs_hr.vtt\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\",SUBTITLES=\"sub\"\n"
                + "video.m3u8\n");
        // setup() takes the activity through create, start and resume, which must attach the
        // fragment and run onReady.
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertTrue("the fragment's view is up and onReady ran", activity.ready);
    }

    @Test
    public void playsPausesResumesAndStopsAtTheEnd() throws Exception {
        activity.onPlayItemReady(item(master.toURI().toString(), "TVOD", 0));
        waitFor(stateSeen("PLAYING"));

        assertEquals(12000, activity.player.getDuration());
        assertEquals("TVOD", activity.player.getCurrentItem().getType());
        // Subtitle tracks keep the master playlist's order, and the second audio track is the
        // German one.
        assertEquals(Arrays.asList("eng", "hrv"), languages(activity.player.getSubtitleTracks()));
        assertEquals(2, activity.player.getAudioTracks().size());
        assertEquals("deu", activity.player.getAudioTracks().get(1).getLanguage());
        // no credentials error: the VCAS refusal is swallowed by the app's credentials task
        assertEquals(0, activity.player.getErrorCode());

        // After 2000 ms of looper time the paused position lies in [2000, 3000); a further 3000 ms
        // while paused must leave it unchanged.
        idleFor(2000);
        activity.player.pause();
        assertEquals("PAUSED", activity.player.getState());
        long pausedAt = activity.player.getPosition();
        assertTrue(pausedAt >= 2000 && pausedAt < 3000);
        idleFor(3000);
        assertEquals(pausedAt, activity.player.getPosition());

        activity.player.play();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "PLAYING".equals(activity.player.getState());
            }
        });
        // Resumed at about 2 s, 10500 ms covers the remaining 10 s of the 12 s stream, so playback
        // completes and stops.
        idleFor(10500);
        waitFor(stateSeen("STOPPED"));

        // Without NEW_TRACK_INFO and BUFFERING, the pause shows as one PAUSED between two PLAYING
        // entries.
        assertEquals(Arrays.asList("PREPARED", "PLAYING", "PAUSED", "PLAYING", "COMPLETED", "STOPPED"), mainStates());
    }

    @Test
    public void playsToTheEndOnItsOwnAndStartsAtTheBookmark() throws Exception {
        // a 10 s bookmark on a 12 s stream: playback starts there and completes 2 s later
        activity.onPlayItemReady(item(master.toURI().toString(), "SVOD", 10));
        waitFor(stateSeen("PLAYING"));
        // A 10 s start position means at least 10000 ms once playing, and the 2500 ms that follow
        // pass the remaining 2 s.
        assertTrue(activity.player.getPosition() >= 10000);
        idleFor(2500);
        waitFor(stateSeen("STOPPED"));
        assertEquals(Arrays.asList("PREPARED", "PLAYING", "COMPLETED", "STOPPED"), mainStates());
    }

    @Test
    public void startsThroughTheAccountChecksAndRefusesWhenGeoblocked() throws Exception {
        // The device is not barred on 3G, but the geoblocking rule refuses play. startVod must
        // show the geo blocking alert and never reach the player, so no state is recorded.
        cCustomer.getInstance().setDeviceInstanceDisabledOn3g(false);
        cCustomer.getInstance().setEnabledPlayByGeoblockingRule(false);
        StreamHandle.startVod(item(master.toURI().toString(), "TVOD", 0), activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals("geo blocking error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue("nothing was handed to the player", activity.states.isEmpty());

        // Once the rule allows play, the same call reaches PLAYING.
        cCustomer.getInstance().setEnabledPlayByGeoblockingRule(true);
        StreamHandle.startVod(item(master.toURI().toString(), "TVOD", 0), activity);
        waitFor(stateSeen("PLAYING"));
    }

    @Test
    public void streamErrorsReachTheControllerAsTheirCategory() throws Exception {
        // A file URI to a file that was never written ends in ERROR with the STREAM category.
        activity.onPlayItemReady(item(new File(folder.getRoot(), "missing.m3u8").toURI().toString(), "TVOD", 0));
        waitFor(stateSeen("ERROR"));
        assertEquals("STREAM", activity.player.getErrorType());

        // a new item on the same fragment: the host refuses the connection
        activity.onPlayItemReady(item("http://127.0.0.1:1/live.m3u8", "TVOD", 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "NETWORK".equals(activity.player.getErrorType());
            }
        });
        // Besides the NETWORK category, INTERRUPTED must be among the recorded states.
        assertTrue(activity.states.contains("INTERRUPTED"));
    }

    @Test
    public void mapsEngineErrorsToCategories() {
        // A fresh controller and listener are used, not the activity's player, so the states
        // checked here come only from the listener calls below.
        VOPlayerView controller = new VOPlayerView(activity, null);
        PlayerEventListener listener = new PlayerEventListener(controller);
        // Each row pairs two codes with the category at the same index of expected. In every group
        // the third pair expects UNKNOWN, and so does the row 42/0.
        int[][] cases = {
                {4000, 4001}, {4000, 4002}, {4000, 4003},
                {1000, 1008}, {1000, 1009}, {1000, 1010},
                {8000, 8002}, {8000, 8001}, {8000, 8003},
                {1, 0x8504002F}, {1, 0x85040030}, {1, 0x85040001},
                {42, 0},
        };
        String[] expected = {
                "NETWORK", "STREAM", "UNKNOWN",
                "PLAYER", "PLAYER", "UNKNOWN",
                "PLAYER", "DEVICE", "UNKNOWN",
                "DEVICE", "DEVICE", "UNKNOWN",
                "UNKNOWN",
        };
        for (int index = 0; index < cases.length; index++) {
            // The controller is reset to PLAYING before each row, so the ERROR check proves that
            // this row put it there.
            controller.setState("PLAYING");
            listener.a(null, cases[index][0], cases[index][1]);
            // The failure message names the row as first/second code.
            assertEquals(cases[index][0] + "/" + cases[index][1], expected[index], controller.getErrorType());
            assertEquals("ERROR", controller.getState());
        }

        // buffering below 100 is BUFFERING, 100 and more is PLAYING
        listener.a(null, 40);
        assertEquals("BUFFERING", controller.getState());
        listener.a(null, 100);
        assertEquals("PLAYING", controller.getState());
    }

    @Test
    public void showsAndClearsSubtitleCuesOfTheChosenTrack() throws Exception {
        activity.onPlayItemReady(item(master.toURI().toString(), "TVOD", 0));
        waitFor(stateSeen("PLAYING"));
        // Track information has already been reported before any subtitle track is chosen.
        assertTrue(activity.states.contains("NEW_TRACK_INFO"));
        final TextView subtitles = activity.findViewById(ViewIds.subtitle_view);

        // The first subtitle track is English, the first subtitle entry of the master playlist.
        activity.player.setSubtitleTrack(activity.player.getSubtitleTracks().get(0));
        assertEquals("eng", activity.player.getSubtitleTrack().getLanguage());
        // Looper time advances in 100 ms steps until the 1.000 s cue appears, so the checks below
        // start from about 1.0 to 1.1 s.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idleFor(100);
                return shown(subtitles).equals("Hello there\n");
            }
        });
        // 2500 ms later the clock is past the cue's 3.000 s end, and 1700 ms more lands inside the
        // 5.000–6.000 s cue.
        idleFor(2500);
        assertTrue("the cue is cleared at its end", TextUtils.isEmpty(subtitles.getText()));
        idleFor(1700);
        assertEquals("Second line\n", shown(subtitles));

        // a track with no language hides subtitles at once
        activity.player.setSubtitleTrack(new PlayerSubtitleTrack());
        // idleFor(0) runs the tasks already due without moving the clock.
        idleFor(0);
        assertTrue(TextUtils.isEmpty(subtitles.getText()));

        // seeking to 5 s or less before the end completes the item
        activity.player.seekTo(activity.player.getDuration() - 4000);
        waitFor(stateSeen("STOPPED"));
        // Completion after the seek must not pass through ERROR.
        assertFalse(activity.states.contains("ERROR"));
    }

    /** The cue text as shown; the app renders spaces as non-breaking ones. */
    private static String shown(TextView view) {
        return view.getText().toString().replace('\u00a0', ' ');
    }

    /**
     * Every item shares the same reference id and title; startSeconds is passed to
     * setStartPosition unchanged.
     */
    private PlayerItem item(String url, String type, int startSeconds) {
        AssetPlayerItem item = new AssetPlayerItem();
        item.setReferenceId("asset-1");
        item.setTitle("Test asset");
        item.setUrl(url);
        item.setType(type);
        item.setStartPosition(startSeconds);
        return item;
    }

    /**
     * Only the transitions the sequence assertions check are kept.
     */
    private List<String> mainStates() {
        List<String> main = new ArrayList<>();
        for (String state : activity.states) {
            if (!"NEW_TRACK_INFO".equals(state) && !"BUFFERING".equals(state)) {
                main.add(state);
            }
        }
        return main;
    }

    private static List<String> languages(List<PlayerSubtitleTrack> tracks) {
        List<String> languages = new ArrayList<>();
        for (PlayerSubtitleTrack track : tracks) {
            languages.add(track.getLanguage());
        }
        return languages;
    }

    /**
     * The condition holds once the state has ever been recorded, not only while it is the current
     * one.
     */
    private Callable<Boolean> stateSeen(final String state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.states.contains(state);
            }
        };
    }

    /**
     * Writes UTF-8 content into the rule's temporary folder, which is deleted after each test.
     */
    private File write(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that span.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; worker threads (probe, guard) run meanwhile. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 10 s applies; between checks, the looper runs whatever is pending
        // and the thread sleeps 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
