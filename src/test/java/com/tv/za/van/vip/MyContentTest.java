/*
 * Drives the app through Robolectric from Home into My Content, Recommendations and Recordings,
 * and checks the detail screens they open. The helpers move the way a user would: tapTile scrolls
 * a horizontal Home row until a tile's text can be clicked, openRecordings lands on the Recordings
 * grid and returns its adapter, and firstEnded picks an already-finished recording from that
 * adapter. The tests then tap entries and assert on intent extras, on shared AppState attributes
 * and on drawables. After going back they read the same adapter object again, so the Recordings
 * screen must update its adapter in place.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.ui.AppState;
import com.tv.za.van.async.BookmarkEPGItemSet;
import com.tv.za.van.async.IBookmarkEPGItemSet;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cEmission;
import it.sephiroth.android.library.widget.HListView;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

/** My content, recommendations, recordings and their details (customer anna). */
public class MyContentTest extends AppTest {

    /** Scrolls a Home row until the tile with this text is on screen, then taps it. */
    private static void tapTile(String list, String text) throws InterruptedException {
        HListView row = (HListView) StandIn.find(list);
        for (int i = 0; i < row.getCount(); i++) {
            // Each position is brought to the left edge in turn, and the settle lets the row lay
            // out before the click looks for the text.
            row.setSelectionFromLeft(i, 0);
            StandIn.settle(100);
            // An IllegalArgumentException from the click is treated as "not laid out yet", so the
            // loop moves on to the next position; the first click that succeeds ends the method.
            try { StandIn.click(text); return; } catch (IllegalArgumentException notYet) { }
        }
        // Reached only after every position up to getCount() has been tried without a match.
        throw new AssertionError("no tile " + text);
    }

    /**
     * Polls at most 100 times with a 100 ms settle each until isShown() matches the wanted value,
     * then asserts it with the view id as the message. isShown() also reflects the visibility of
     * ancestor views.
     */
    private static void awaitShown(String id, boolean shown) throws InterruptedException {
        for (int i = 0; i < 100 && StandIn.find(id).isShown() != shown; i++) StandIn.settle(100);
        assertEquals(id, shown, StandIn.find(id).isShown());
    }

    /** Home → Recordings (after a launch, or from the Home shown). */
    @SuppressWarnings("unchecked")
    private static ArrayAdapter<cEmission> openRecordings(boolean launch) throws Exception {
        // Passing false reuses the Home screen already shown, as the play-from-beginning test does
        // after going back.
        if (launch) StandIn.launch(StandIn.REGISTERED, null);
        tapTile("lvScreens", "RECORDINGS");
        StandIn.waitFor(Recordings.class);
        GridView grid = (GridView) StandIn.find("gvRecordings");
        // The grid gets its adapter only once the recordings arrive, so this waits up to about 10
        // s. If it times out, null is returned.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) StandIn.settle(100);
        return (ArrayAdapter<cEmission>) grid.getAdapter();
    }

    private static cEmission firstEnded(ArrayAdapter<cEmission> list) {
        // Returns the first item in adapter order whose end time is earlier than the clock. For
        // example, an end of 10:00 with the clock at 10:05 counts as ended.
        for (int i = 0; i < list.getCount(); i++) if (list.getItem(i).getTimeEnd().getTime() < System.currentTimeMillis()) return list.getItem(i);
        throw new AssertionError("no recording has ended");
    }

    @Test public void myContentOpensABoughtAsset() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        tapTile("lvMainContent", "MY CONTENT");
        StandIn.waitFor(MyContent.class);
        assertTrue(StandIn.texts().contains("Event Arena"));              // the bought PPV event
        StandIn.click("THE LONG ROAD");                                   // the bought film
        AssetDetails details = StandIn.waitFor(AssetDetails.class);
        assertEquals("a1", details.getIntent().getStringExtra("assetReferenceId"));
        // The extra must be a List equal to ["a1"] element by element, because the comparison uses
        // Arrays.asList.
        assertEquals(Arrays.asList("a1"), details.getIntent().getSerializableExtra("assetsInPackage"));
        assertTrue(StandIn.texts().contains("A truck driver takes one last trip"));
    }

    @Test public void aRecordingOpensAndItsDeletionRemovesIt() throws Exception {
        ArrayAdapter<cEmission> list = openRecordings(true);
        // If before is 5 and the deletion succeeds, the count read after going back must be 4.
        int before = list.getCount();
        cEmission done = firstEnded(list);
        // Tiles show titles in upper case, so the click searches for the upper-cased title.
        StandIn.click(done.getTitle().toUpperCase());
        RecordingsDetails details = StandIn.waitFor(RecordingsDetails.class);
        assertEquals(done.getReferenceID(), ((cEmission) details.getIntent().getSerializableExtra("cEmission")).getReferenceID());
        StandIn.click("epgDetailsBtnDeleteRecording");
        // The delete button disappearing is taken as the sign that the deletion finished before
        // going back.
        awaitShown("epgDetailsBtnDeleteRecording", false);
        StandIn.back();
        StandIn.waitFor(Recordings.class);
        // This reads the same adapter object, so the count only drops if Recordings removes the
        // item from it.
        assertEquals(before - 1, list.getCount());
        for (int i = 0; i < list.getCount(); i++) assertNotEquals(done.getReferenceID(), list.getItem(i).getReferenceID());
    }

    /** Tiles by state; a blocked channel: default thumbnail, PIN, the list kept for swiping, no wrong removal. */
    @Test public void recordingRulesAndTheBlockedChannelPath() throws Exception {
        ArrayAdapter<cEmission> list = openRecordings(true);
        GridView grid = (GridView) StandIn.find("gvRecordings");
        Recordings recordings = (Recordings) StandIn.current();
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.getCount(); i++) {                        // done, being recorded or scheduled
            cEmission e = list.getItem(i);
            // End before now gives done; otherwise start before now gives ongoing; otherwise
            // scheduled. For example, start 9:00, end 11:00 and now 10:00 gives ongoing.
            int icon = e.getTimeEnd().getTime() < now ? R.drawable.icon_rec_done
                    : e.getTimeStart().getTime() < now ? R.drawable.icon_rec_ongoing : R.drawable.icon_rec_schedule;
            // A null convertView makes getView build a fresh tile. The status icon is identified
            // by the resource id its background was created from.
            View status = list.getView(i, null, grid).findViewById(R.id.imgRecordings);
            assertEquals(e.getTitle(), icon, shadowOf(status.getBackground()).getCreatedFromResId());
        }
        AppGlobalVariables app = (AppGlobalVariables) RuntimeEnvironment.getApplication();
        cEmission adult = app.findChannelByReferenceId("ch6").getEpgList().get(0);   // blocked for anna
        // The blocked programme is added only so its tile can be rendered, and it is removed again
        // so that before counts the original list.
        list.add(adult);
        ImageView thumb = list.getView(list.getCount() - 1, null, grid).findViewById(R.id.imgIconRecordings);
        assertEquals(R.drawable.epg_thumb_default, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        list.remove(adult);

        int before = list.getCount();
        // Calling the screen's details callback directly starts the PIN step. After the PIN is
        // accepted, the list kept for swiping is stored under "RecordingsContent" with the
        // unchanged size.
        recordings.GetEPGDetailsOK(adult);          // its details arrive: the PIN comes first
        StandIn.settle(300);
        StandIn.type("etPIN", "1234");
        StandIn.click("btnNext");
        assertEquals(before, ((List<?>) AppState.getInstance().getAttribute("RecordingsContent")).size());
        StandIn.waitFor(RecordingsDetails.class);
        assertNull(AppState.getInstance().getAttribute("RecordingsContent"));   // taken by the details
        StandIn.back();                              // "not recorded" for a programme that is not in the list
        StandIn.waitFor(Recordings.class);
        // The programme was never in the list, so returning with "not recorded" must not remove
        // anything else from it.
        assertEquals(before, list.getCount());
    }

    /** Recommendations → record a programme → its new state in the list; play from beginning starts at 0. */
    @Test public void detailsStateComesBackAndPlayFromBeginningStartsAtZero() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        tapTile("lvMainContent", "RECOMMENDATIONS");
        MyContent recommendations = StandIn.waitFor(MyContent.class);
        HListView programmes = (HListView) StandIn.find("lvPPV");
        // The HListView places header views before the items, so the first programme is at
        // getHeaderViewsCount().
        int first = programmes.getHeaderViewsCount();
        cEmission programme = (cEmission) programmes.getItemAtPosition(first);
        assertEquals(0, programme.getNPVRIndicator());
        programmes.getChildAt(first).performClick();
        RecordingsDetails details = StandIn.waitFor(RecordingsDetails.class);
        assertEquals("recommendations", details.getIntent().getStringExtra("callerActivity"));
        // Once the details screen is open, AppState no longer holds a "recommendations" attribute.
        assertNull(AppState.getInstance().getAttribute("recommendations"));
        StandIn.click("epgDetailsBtnRecord");
        awaitShown("epgDetailsBtnDeleteRecording", true);
        StandIn.back();
        // assertSame proves that going back returns to the same MyContent instance rather than a
        // new one.
        assertSame(recommendations, StandIn.waitFor(MyContent.class));
        // The programme object read before the tap is updated in place, from 0 to 2.
        assertEquals(2, programme.getNPVRIndicator());

        StandIn.back();
        final cEmission done = firstEnded(openRecordings(false));
        // A one-element array lets the anonymous callback write the result. The bookmark at 600 s
        // makes Watch offer a choice between continuing and starting from the beginning.
        final boolean[] saved = {false};             // watched for 10 minutes before
        new BookmarkEPGItemSet().execute(RuntimeEnvironment.getApplication(), new IBookmarkEPGItemSet() {
            public void bookmarkEPGItemSetOK(Boolean result, String message, int position) { saved[0] = result; }
            public void bookmarkEPGItemSetError() { }
            public void bookmarkEPGItemSetNoResults() { }
        }, done.getReferenceID(), 600);
        // Waits up to about 10 s for bookmarkEPGItemSetOK to report true.
        for (int i = 0; i < 100 && !saved[0]; i++) StandIn.settle(100);
        StandIn.click(done.getTitle().toUpperCase());
        StandIn.waitFor(RecordingsDetails.class);
        StandIn.click("epgDetailsBtnWatch");         // asks: continue or from the beginning
        StandIn.find("btnPlayFromBegining").performClick();   // checked before the bookmark removal answers
        AppGlobalVariables app = (AppGlobalVariables) RuntimeEnvironment.getApplication();
        assertEquals(done.getReferenceID(), app.getCurrentPlayerItem().getId());
        // Despite the 600 s bookmark, the player item for the ended recording starts at 0, and
        // AssetStreamingActivity is the next activity started.
        assertEquals(0, app.getCurrentPlayerItem().getStartPosition());
        assertEquals(AssetStreamingActivity.class.getName(),
                shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }
}
