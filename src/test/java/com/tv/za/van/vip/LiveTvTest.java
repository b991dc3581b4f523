/*
 * Drives the live TV screens end to end under Robolectric: each test reaches a screen, acts
 * through taps and clicks, and then polls a condition until the player or the programme details
 * reach the expected state. The helpers find the current activity's player by reflection and the
 * playback controls through their data binding. Programmes are picked relative to the one now on
 * air, so the checks follow the clock rather than fixed list positions. Most tests begin with
 * openLiveTv, which also waits out a programme that ends within a minute, so those relative
 * offsets stay valid for the rest of the test.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.databinding.layout.AbstractPlaybackControlBinding;
import app.player.subtitle.VOPlayerView;
import app.ui.Localizer;

import com.tv.za.van.customClasses.PlayerItemFactory;
import com.tv.za.van.customClasses.StreamHandle;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;

import hr.cs.aviion.player.item.AssetPlayerItem;
import hr.cs.aviion.player.track.PlayerSubtitleTrack;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Live TV from Home, EPG details, playback controls, bookmarks and track choice. */
public class LiveTvTest extends AppTest {

    /** Home → LIVE TV (the active favourite list), then all channels by taps: another channel plays and is
     *  marked, a past programme of its EPG plays as catch-up, a blocked channel asks for the PIN. */
    @Test
    public void aChannelPlaysFromHome() throws Exception {
        openLiveTv();
        assertEquals("live", player().getCurrentItem().getType());
        assertEquals("a live channel has no end", 0, player().getDuration());
        String list = StandIn.texts();
        // Sport One must be absent here; it is reached only once the all-channels list has been
        // activated below.
        assertTrue("the active favourite list: " + list, list.contains("CITY NEWS") && list.contains("CINEMA CLASSIC") && !list.contains("SPORT ONE"));
        assertTrue("the spinner is off", StandIn.find("loadingBar").getVisibility() != View.VISIBLE);
        StandIn.back();                                       // all channels: the first of the favourite lists
        SettingsTest.entry("FAVOURITES");
        StandIn.waitFor(FavouriteChannelLists.class);
        StandIn.settle(1500);
        StandIn.click("All channels");
        StandIn.click("ACTIVATE");
        StandIn.waitFor(LiveStreamingActivity.class);
        waitFor(playing("ch1"));                              // the channel list shows over the picture

        // The tap lands on the row's channel selector, found through the row that holds the name
        // text, rather than on the name itself.
        tap(part("Sport One", R.id.liveTVListSelector_channel));
        waitFor(playing("ch2"));
        assertTrue("marked as playing", marked("Sport One") && !marked("City News"));
        tap(part("Sport One", R.id.liveTVListSelector_arrow));  // its EPG strip, from the programme before the one on air
        // The strip's view id is kept as an integer resource, so it is read through the
        // application and not taken from R.id.
        HListView strip = (HListView) StandIn.current().findViewById(app().getIntegerResource(R.integer.liveTvEpgList));
        cEmission past = (cEmission) strip.getItemAtPosition(strip.getFirstVisiblePosition());
        assertTrue("a past programme", past.getTimeEnd().before(new Date()));
        // Child 0 is the cell of the first visible programme read above, so the details opened are
        // those of the programme that has ended.
        tap(strip.getChildAt(0));
        waitFor(titled(past.getTitle()));
        tap(StandIn.find("epgDetailsBtnWatch"));
        assertTrue(StandIn.current() instanceof AssetStreamingActivity);
        waitFor(playing(past.getReferenceID()));
        assertEquals("catch-up", "historicEPG", player().getCurrentItem().getType());
        StandIn.back();

        // Back from the catch-up player leaves the live screen with the details still open.
        tap(StandIn.find("btnBack"));                         // the details give way to the picture
        tap(StandIn.find("open_channel_list_button"));        // and the controls' button opens the list again
        tap(part("Late Lounge", R.id.liveTVListSelector_channel));   // blocked: the PIN first
        // A wrong PIN brings up the wrong-PIN alert, and the check after it shows that the
        // previous channel, ch2, keeps playing.
        StandIn.type("etPIN", "9999");
        tap(StandIn.find("btnNext"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Localizer.translate("pin.error.wrong_pin.message"), String.valueOf(shadowOf(refused).getMessage()));
        refused.dismiss();
        assertEquals("ch2", player().getCurrentItem().getId());
        // With the right PIN, Late Lounge plays, and it is channel ch6.
        tap(part("Late Lounge", R.id.liveTVListSelector_channel));
        StandIn.type("etPIN", "1234");
        tap(StandIn.find("btnNext"));
        waitFor(playing("ch6"));
    }

    @Test
    public void epgDetailsShowAndRecord() throws Exception {
        openLiveTv();
        // Offsets 0, 1 and 2 are the programme on air, the next one and the one after it.
        cEmission onAir = emission("ch1", 0), next = emission("ch1", 1), afterNext = emission("ch1", 2);
        openDetails("City News", next);
        assertTrue(StandIn.texts().contains(next.getDescriptionLong()));

        StandIn.click("epgDetailsBtnRecord");                 // NPVRInsert
        // Once the insert is answered, the record button is replaced by the delete button, and the
        // delete swaps them back.
        waitFor(shown("epgDetailsBtnDeleteRecording"));
        assertFalse(StandIn.find("epgDetailsBtnRecord").isShown());
        StandIn.click("epgDetailsBtnDeleteRecording");        // NPVRDelete
        waitFor(shown("epgDetailsBtnRecord"));

        // The arrows move one programme at a time: right from next reaches afterNext, and two
        // steps left reach the programme on air.
        StandIn.click("epgDetailsArrowRight");
        waitFor(titled(afterNext.getTitle()));
        StandIn.click("epgDetailsArrowLeft");
        StandIn.click("epgDetailsArrowLeft");
        waitFor(titled(onAir.getTitle()));                    // the programme on air: start over
        StandIn.click("epgDetailsBtnWatchFromBeginning");
        waitFor(playing(onAir.getReferenceID()));
        assertEquals("startOver", player().getCurrentItem().getType());
    }

    @Test
    public void aBookmarkIsSavedOnCloseAndOffersToContinue() throws Exception {
        openLiveTv();
        cEmission past = emission("ch1", -1);                 // ended, inside the 24 h catch-up window
        openDetails("City News", past);
        StandIn.click("epgDetailsBtnWatch");                  // no bookmark yet: plays at once
        assertTrue(StandIn.current() instanceof AssetStreamingActivity);
        waitFor(playing(past.getReferenceID()));
        assertEquals("historicEPG", player().getCurrentItem().getType());
        // Two fast-forwards move the position far enough that the bookmark saved on close is at
        // least 55. The later check against the player expects at least 55000.
        press(controls().fastForwardButton);
        press(controls().fastForwardButton);
        press(controls().closeButton);                        // > 10 s left: BookmarkEPGItemSet
        assertTrue(StandIn.current() instanceof LiveStreamingActivity);
        // The poll reads the current item's start position, so it is true only once the bookmark
        // has been stored on the item.
        waitFor(startPosition(55));
        reopenDetails(past);
        StandIn.click("epgDetailsBtnWatch");                  // now the play options
        StandIn.click("btnContinue");
        waitFor(playing(past.getReferenceID()));
        assertTrue("continues at the bookmark", player().getPosition() >= 55000);

        // the 10 s rule: closing within 10 s of the end removes the bookmark
        player().seekTo(player().getDuration() - 8000);
        StandIn.settle(300);
        press(controls().closeButton);
        waitFor(startPosition(0));                            // BookmarkEPGItemRemove answered
        reopenDetails(past);
        StandIn.click("epgDetailsBtnWatch");
        // Without a bookmark, Watch goes straight to the player and no play-options step comes in
        // between.
        assertTrue("no bookmark: no play options", StandIn.current() instanceof AssetStreamingActivity);
    }

    @Test
    public void aSubtitleChoiceReachesThePlayer() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        // A TVOD item is built by hand and set as current, so the player starts without going
        // through the channel list or the EPG.
        AssetPlayerItem item = new AssetPlayerItem();
        item.setReferenceId("a1");
        item.setType("TVOD");
        item.setUrl(StandIn.server.baseUrl() + "/stream/vod/a1.m3u8");
        app().setCurrentPlayerItem(item);
        StandIn.current().startActivity(new Intent(StandIn.current(), AssetStreamingActivity.class));
        waitFor(playing("a1"));
        press(controls().subtitlesButton);
        // The dialog is found by its fragment tag, which is its class's canonical name.
        AudioSubtitleDialog dialog = (AudioSubtitleDialog) StandIn.current().getFragmentManager()
                .findFragmentByTag(AudioSubtitleDialog.class.getCanonicalName());
        ListView audio = dialog.getDialog().findViewById(R.id.audio_list_view);
        ListView subtitles = dialog.getDialog().findViewById(R.id.subtitle_list_view);
        assertEquals(2, audio.getCount());
        assertEquals("off + English", 2, subtitles.getCount());
        StringBuilder names = new StringBuilder();
        // collect appends the texts of the dialog's view tree, one per line. The check expects
        // English followed by German among them.
        StandIn.collect(dialog.getDialog().getWindow().getDecorView(), names);
        assertTrue(names.toString(), names.toString().contains("English\nGerman\n"));   // the audio tracks' languages
        // Position 0 is the off entry, so position 1 selects the English track.
        subtitles.performItemClick(null, 1, 1);
        StandIn.settle(300);
        assertEquals("eng", player().getSubtitleTrack().getLanguage());

        AudioSubtitleDialog noSubtitles = new AudioSubtitleDialog();   // a stream with no subtitle tracks
        noSubtitles.setAudioTracks(player().getAudioTracks());
        noSubtitles.setSubtitleTracks(new ArrayList<PlayerSubtitleTrack>());
        noSubtitles.show(StandIn.current().getFragmentManager(), "tracks");
        StandIn.settle(300);
        assertTrue(noSubtitles.getDialog().findViewById(R.id.audio_list_wrapper).isShown());
        // With an empty subtitle list only the subtitle section hides; the audio section stays
        // visible.
        assertFalse(noSubtitles.getDialog().findViewById(R.id.subtitle_list_wrapper).isShown());
    }

    @Test
    public void playbackRulesAndTheCatchUpWindow() throws Exception {
        openLiveTv();
        Activity live = StandIn.current();
        // on mobile data a channel disabled on 3G is refused, with that one message
        assertEquals("3g is not enabled", refusal(live, "ch5"));
        // The streaming flag of ch3 is cleared for one refusal and set again, so later starts are
        // not refused for it.
        channel("ch3").setEnabledStreaming(false);
        assertEquals("streaming is not enabled", refusal(live, "ch3"));
        channel("ch3").setEnabledStreaming(true);
        // PPV: the bought event plays; a programme not bought shows the PPV dialog
        for (cEmission e : channel("ch7").getEpgList()) if (e.getIsBought()) channel("ch7").setCurrentProgrammeReferenceID(e.getReferenceID());
        StreamHandle.startLive(PlayerItemFactory.fromChannel(channel("ch7")), live);
        waitFor(playing("ch7"));
        // The programme after the one on air is made current, and starting the channel now must
        // give the PPV message.
        channel("ch7").setCurrentProgrammeReferenceID(emission("ch7", 1).getReferenceID());
        assertEquals(Localizer.translate("ppv.message"), refusal(live, "ch7"));

        // catch-up window: with a 1 h window an ended, unrecorded programme older than that cannot be watched
        channel("ch1").setHistoricEPGHours(1);
        cEmission old = emission("ch1", -2);
        // The search steps back from two programmes before the one on air. It skips any programme
        // whose NPVR indicator is 2 and any that started less than 61 minutes ago. For example, if
        // offset -2 began 50 minutes ago it fails the 61-minute test, so offset -3 is tried next.
        for (int k = -3; old.getNPVRIndicator() == 2 || old.getTimeStart().getTime() > System.currentTimeMillis() - 61 * 60000L; k--) old = emission("ch1", k);
        openDetails("City News", old);
        assertFalse(StandIn.find("epgDetailsBtnWatch").isShown());
    }

    // ---------------------------------------------------------------- helpers

    private static void openLiveTv() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        StandIn.click("LIVE TV");
        assertTrue(StandIn.current() instanceof LiveStreamingActivity);
        waitFor(playing("ch1"));
        // left is the time in milliseconds until the programme on air ends.
        long left = emission("ch1", 0).getTimeEnd().getTime() - System.currentTimeMillis();
        if (left < 60000) {                                   // so the test doesn't run across the programme's end
            // Sleeping one second past the end makes emission(…, 0) refer to the new programme
            // from here on.
            StandIn.settle(left + 1000);
            press(controls().openChannelListButton);          // the list hid meanwhile
        }
    }

    /** Taps the channel's arrow (its EPG strip opens), then the emission's cell. */
    private static void openDetails(String channelName, cEmission e) throws Exception {
        tap(part(channelName, R.id.liveTVListSelector_arrow));
        HListView strip = (HListView) StandIn.current().findViewById(app().getIntegerResource(R.integer.liveTvEpgList));
        // The programme is matched by reference ID, not by position, because the strip's first
        // entry depends on the time of day. Every matching entry is clicked.
        for (int i = 0; i < strip.getCount(); i++) {
            if (((cEmission) strip.getItemAtPosition(i)).getReferenceID().equals(e.getReferenceID())) strip.performItemClick(null, i, i);
        }
        waitFor(titled(e.getTitle()));
    }

    /** Back from the details, the channel list again, and the programme's details anew. */
    private static void reopenDetails(cEmission e) throws Exception {
        waitFor(titled(e.getTitle()));                        // the reload on return is done
        StandIn.click("btnBack");
        press(controls().openChannelListButton);
        openDetails("City News", e);
    }

    private static Callable<Boolean> startPosition(final int atLeast) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                int s = app().getCurrentPlayerItem().getStartPosition();
                // An argument of 0 means the bookmark is gone and the start position must be
                // exactly 0. Any other argument is a minimum: startPosition(55) is true for 55 or
                // more.
                return atLeast == 0 ? s == 0 : s >= atLeast;
            }
        };
    }

    /** A part (the selector with this id) of the channel's row in the channel list. */
    private static View part(String channelName, int selectorId) {
        // The parent of the channel's name view is its row; the selector is looked up inside that
        // row, so the name must be on screen.
        return ((View) StandIn.find(channelName).getParent()).findViewById(selectorId);
    }

    /** The channel's row is marked as the one playing. */
    private static boolean marked(String channelName) {
        View row = (View) StandIn.find(channelName).getParent();
        // The view that marks the active row also has its id kept as an integer resource.
        return row.findViewById(app().getIntegerResource(R.integer.channelCellActiveChInfoBg)).getVisibility() == View.VISIBLE;
    }

    /** A finger's tap at the middle of the view, through the window of the screen shown. */
    private static void tap(View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // These are the centre coordinates in the window: a view at (100, 200) sized 80×40 gives
        // (140, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View window = StandIn.current().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Down and up, 50 ms apart, go through the decor view, so hit-testing and touch handling
        // run as for a finger, unlike performClick.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        StandIn.settle(500);
    }

    private static AppGlobalVariables app() {
        return (AppGlobalVariables) RuntimeEnvironment.getApplication();
    }

    private static cChannel channel(String id) {
        return app().findChannelByReferenceId(id);
    }

    /** The programme {@code offset} places after (before, if negative) the one now running. */
    private static cEmission emission(String channelId, int offset) {
        // The programme on air is the entry with start ≤ now < end. The result is the entry offset
        // places from it in list order, and List.get throws if that index is outside the list.
        List<cEmission> epg = channel(channelId).getEpgList();
        Date now = new Date();
        for (int i = 0; i < epg.size(); i++) {
            if (!epg.get(i).getTimeStart().after(now) && epg.get(i).getTimeEnd().after(now)) return epg.get(i + offset);
        }
        throw new AssertionError("no programme now on " + channelId);
    }

    private static VOPlayerView player() throws Exception {
        Activity a = StandIn.current();
        // Only fields declared by the current activity's own class are searched, and the first one
        // whose type is exactly VOPlayerView is returned. This covers both the live and the asset
        // screen.
        for (Field f : a.getClass().getDeclaredFields()) {
            if (f.getType() == VOPlayerView.class) {
                f.setAccessible(true);
                return (VOPlayerView) f.get(a);
            }
        }
        throw new AssertionError("no player in " + a);
    }

    private static AbstractPlaybackControlBinding controls() {
        // The controls are reached through the data binding attached to the playback_controls
        // view.
        return DataBindingUtil.findBinding(StandIn.find("playback_controls"));
    }

    private static void press(View button) throws InterruptedException {
        button.performClick();
        StandIn.settle(500);
    }

    /** Starts the channel and returns the message of the dialog that refuses it. */
    private static String refusal(Activity activity, String channelId) throws Exception {
        // Both shadows are reset so that the latest alert and the count of shown dialogs reflect
        // this start only.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        StreamHandle.startLive(PlayerItemFactory.fromChannel(channel(channelId)), activity);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        StandIn.settle(300);
        // Exactly one dialog may appear, so a refusal that also shows a second dialog fails here.
        assertEquals("one message", 1, ShadowDialog.getShownDialogs().size());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into the text null, which then fails the caller's
        // comparison.
        String message = String.valueOf(shadowOf(d).getMessage());
        d.dismiss();
        return message;
    }

    private static Callable<Boolean> playing(final String id) {
        return new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                // The condition holds only when the state is PLAYING and the current item's id
                // matches, so a previous channel still playing does not count.
                return "PLAYING".equals(player().getState()) && id.equals(player().getCurrentItem().getId());
            }
        };
    }

    private static Callable<Boolean> shown(final String id) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                return StandIn.find(id).isShown();
            }
        };
    }

    /** The details of this programme are shown and no request is outstanding. */
    private static Callable<Boolean> titled(final String title) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                try {
                    // Any dialog still showing, such as a progress dialog, is taken as a request
                    // that has not been answered yet.
                    Dialog busy = ShadowDialog.getLatestDialog();
                    return (busy == null || !busy.isShowing()) && title.equals(((TextView) StandIn.find("epgDetailsLblTitle")).getText().toString());
                } catch (IllegalArgumentException notYet) {
                    return false;
                }
            }
        };
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Every poll in this class goes through here with the same limit of 15.
        StandIn.waitFor(condition, 15);
    }
}
