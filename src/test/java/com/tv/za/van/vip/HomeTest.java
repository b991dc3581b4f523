/*
 * Tests Home against the seeded server. It covers the tiles in the main row, the screen that each
 * row entry and tile opens, the search flow, the EPG grid's layout and PIN prompt, the shorter
 * entry row for a customer without nPVR hours, and the error shown when the server cannot be
 * reached. Each test launches the app with a device serial and waits by polling. waitForTiles
 * builds every main-row item through its adapter and collects the text, and waitForText polls the
 * screen's text. Both try up to 100 times at 100 ms intervals. openEntry scrolls the screens row
 * to an entry before tapping it.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.Localizer;

import com.tv.za.van.customClasses.cScreens;
import com.tv.za.van.grid.WebGridActivity;

import it.sephiroth.android.library.widget.HListView;


import org.junit.Test;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home: its rows from the server, the screens it opens, the search bar and the EPG grid. */
public class HomeTest extends AppTest {
    @Test
    public void homeRowsShowTheServersItems() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        waitForTiles(". / ");                          // the channels' EPG may come after my content
        // The second wait returns the tile text once the bought asset has also been bound.
        String tiles = waitForTiles("MY CONTENT\nThe Long Road");
        // the next programme, anna's three recordings, her bought asset and PPV event
        assertTrue(tiles, tiles.startsWith("UP NEXT\n") && tiles.contains(". / ") && tiles.contains("MY RECORDINGS\n\n"));
        assertTrue(tiles, tiles.contains("\nSport One\n") && tiles.contains("\nCity News\n") && tiles.contains("\nCinema Classic\n"));
        // The PPV title is read from the server's seed for this customer, so the check follows the
        // seed instead of a fixed string.
        assertTrue(tiles, tiles.contains("MY CONTENT\nThe Long Road\n") && tiles.contains(StandIn.server.titles("anna", "ppvIds").get(0)) && tiles.contains("RECOMMENDATIONS\n"));
        // The clock reads as two digits, a colon and two digits, for example "09:05".
        assertTrue(((TextView) StandIn.find("hometxtTime")).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void eachEntryOpensItsScreenAndBackReturnsHome() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        waitForTiles("MY CONTENT\nThe Long Road");
        String[] entries = {"LIVE TV", "RADIO", "TV GUIDE", "FAVOURITES", "RECORDINGS", "VIDEOSTORE", "SETTINGS"};
        String[] screens = {"LiveStreamingActivity", "Radio", "WebGridActivity", "FavouriteChannelLists", "Recordings",
            "AssetPackages", "Settings"};
        // The two arrays run in parallel: entries[i] must open screens[i], and Back must always
        // return to Home.
        for (int i = 0; i < entries.length; i++) {
            openEntry(entries[i]);
            assertEquals(entries[i], screens[i], StandIn.current().getClass().getSimpleName());
            StandIn.back();
            assertTrue(entries[i], StandIn.current() instanceof Home);
        }
        // main tiles after the padding view: next programme, promo asset, recordings, recommendations, my content
        String[] tileScreens = {"RecordingsDetails", "AssetDetails", "Recordings", "MyContent", "MyContent"};
        // Position 0 is the padding view, so the tiles are positions 1 to 5. getChildAt counts
        // only laid-out children; for example, with the first visible position at 1, tile 3 is
        // child 2.
        for (int p = 1; p <= 5; p++) {
            HListView main = (HListView) StandIn.find("lvMainContent");
            main.setSelectionInt(p);
            main.getChildAt(p - main.getFirstVisiblePosition()).performClick();
            StandIn.settle(1500);
            assertEquals("tile " + p, tileScreens[p - 1], StandIn.current().getClass().getSimpleName());
            StandIn.back();
            assertTrue(StandIn.current() instanceof Home);
        }
    }

    @Test
    public void searchFindsASeededTitleAndOpensIt() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        StandIn.click("btnSearch");
        StandIn.type("actvInputText", "Glass");
        waitForText("Glass City");                     // the autocomplete suggestion
        StandIn.click("Glass City");
        assertTrue(StandIn.current() instanceof Search);
        // The results list shows titles in capital letters, while the suggestion keeps the
        // original case.
        waitForText("GLASS CITY");
        StandIn.click("GLASS CITY");
        StandIn.settle(1000);
        assertEquals("AssetDetails", StandIn.current().getClass().getSimpleName());
        StandIn.back();
        assertTrue(StandIn.current() instanceof Search);
        StandIn.click("btnSearch");                    // back on the results: their search bar opens
        assertTrue(StandIn.find("searchbar").isShown());

        // nothing found: the lists hide and the empty text shows
        StandIn.type("actvInputText", "qqqq");
        // Submits with the search button instead of choosing a suggestion.
        StandIn.click("tvBtnSearch");
        StandIn.settle(1500);
        assertTrue(StandIn.current() instanceof Search);
        assertFalse(StandIn.find("lvTVOD").isShown() || StandIn.find("lvPPV").isShown());
        // The empty text is compared with the localised string, not a literal, so the check holds
        // in any language.
        assertEquals(Localizer.translate("common.no_content"), ((TextView) StandIn.find("txtPPV")).getText().toString());
    }

    @Test
    public void epgGridListsTheChannelsProgrammes() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        waitForTiles(". / ");
        openEntry("TV GUIDE");
        assertTrue(StandIn.current() instanceof WebGridActivity);
        // The City News label's parent is its row, and the row's parent is the grid; the grid's
        // first child is the row of hour labels.
        ViewGroup news = (ViewGroup) StandIn.find("City News").getParent();
        ViewGroup grid = (ViewGroup) news.getParent();
        ViewGroup hours = (ViewGroup) grid.getChildAt(0);
        for (int r = 1; r < grid.getChildCount(); r++) {      // each programme lies under the label of its start hour
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 1; c < row.getChildCount(); c++) {
                String cell = ((TextView) row.getChildAt(c)).getText().toString();
                View label = null;
                // Column 0 of each row and child 0 of the hours row are skipped. A cell's hour
                // label is its first three characters followed by "00", so "20:15 News" looks for
                // the label "20:00".
                for (int h = 1; h < hours.getChildCount() && !cell.isEmpty(); h++) {
                    if (((TextView) hours.getChildAt(h)).getText().toString().equals(cell.substring(0, 3) + "00")) label = hours.getChildAt(h);
                }
                int x = row.getChildAt(c).getLeft();
                // Empty cells are exempt. Any other cell's left edge must fall within [left,
                // right) of its hour label.
                assertTrue(cell + " at " + x, cell.isEmpty() || label != null && label.getLeft() <= x && x < label.getRight());
            }
        }

        // an open channel's programme opens at once; Late Lounge (anna's blocked list) asks for the PIN
        String programme = ((TextView) news.getChildAt(news.getChildCount() - 1)).getText().toString();
        // Takes the last cell in the City News row as the programme to open.
        StandIn.click(programme);
        StandIn.settle(1000);
        assertEquals("RecordingsDetails", StandIn.current().getClass().getSimpleName());
        // substring(6) drops the "HH:MM " start time, so "20:15 News" becomes "News", and that
        // title must appear on the details screen in any letter case.
        assertTrue(StandIn.texts(), StandIn.texts().toUpperCase().contains(programme.substring(6).toUpperCase()));
        StandIn.back();
        StandIn.click("After Midnight");
        // A wrong PIN shows the localised wrong-PIN message and leaves the grid open; the correct
        // PIN below opens the details.
        StandIn.type("etPIN", "9999");
        StandIn.click("btnNext");
        assertEquals(Localizer.translate("pin.error.wrong_pin.message"), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(StandIn.current() instanceof WebGridActivity);
        StandIn.click("After Midnight");
        StandIn.type("etPIN", "1234");
        StandIn.click("btnNext");
        StandIn.settle(1000);
        assertEquals("RecordingsDetails", StandIn.current().getClass().getSimpleName());
        assertTrue(StandIn.texts(), StandIn.texts().toUpperCase().contains("AFTER MIDNIGHT"));
        StandIn.back();

        // the header: search, home, and back
        StandIn.click("btnSearch");
        assertTrue(StandIn.find("searchbar").isShown());
        StandIn.click("btnHome");
        assertTrue(StandIn.current() instanceof Home);
        openEntry("TV GUIDE");
        StandIn.click("btnBack");
        assertTrue(StandIn.current() instanceof Home);
    }

    @Test
    public void recordingsEntryOnlyWithNpvrHours() throws Exception {
        StandIn.launch("55555555-5555-4555-8555-555555555555", null);    // dora: no nPVR hours
        waitForTiles(". / ");
        HListView row = (HListView) StandIn.find("lvScreens");
        // Without nPVR hours, the row has six entries instead of the seven opened above, and no
        // entry has type 4.
        assertEquals(6, row.getAdapter().getCount());
        for (int i = 0; i < row.getAdapter().getCount(); i++) {
            assertFalse(((cScreens) row.getAdapter().getItem(i)).getType() == 4);
        }
    }

    @Test
    public void serverNotReachedShowsTheErrorAndCloses() throws Exception {
        String endpoint = System.getProperty("ott.endpoint");
        // Port 9 on the local host is given as the endpoint. The original value is restored in
        // finally so the later tests reach the real server.
        System.setProperty("ott.endpoint", "http://127.0.0.1:9/dev/OTTService.svc");
        try {
            Activity home = StandIn.launch(StandIn.REGISTERED, null);
            AlertDialog dialog = null;
            // Waits at most 100 × 100 ms and looks through every shown dialog, because another
            // alert can open at the same time; only a showing alert whose message contains "101"
            // is accepted.
            for (int tries = 0; tries < 100 && dialog == null; tries++) {
                StandIn.settle(100);
                for (Dialog shown : ShadowDialog.getShownDialogs()) {     // (the player licence refusal shows one too)
                    if (shown instanceof AlertDialog && shown.isShowing()
                            && String.valueOf(shadowOf((AlertDialog) shown).getMessage()).contains("101")) {
                        dialog = (AlertDialog) shown;
                    }
                }
            }
            assertTrue(dialog != null);
            // Confirming the error alert is expected to finish Home, which closes the app.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.settle(300);
            assertTrue(home.isFinishing());
        } finally {
            System.setProperty("ott.endpoint", endpoint);
        }
    }

    /** The screens row entry, brought into view as the D-pad selection does, then tapped. */
    private static void openEntry(String title) throws InterruptedException {
        HListView row = (HListView) StandIn.find("lvScreens");
        // Selects each matching position so that the entry is laid out before it is clicked; if
        // more than one entry matches, the last one wins.
        for (int p = 0; p < row.getCount(); p++) {
            Object item = row.getItemAtPosition(p);
            if (item != null && title.equals(((cScreens) item).getTitle())) {
                row.setSelectionInt(p);
            }
        }
        StandIn.settle(200);
        StandIn.click(title);
        StandIn.settle(1500);
    }

    /** The text of every main tile as bound now, once it holds {@code text} (". / ": the next programme's time). */
    private static String waitForTiles(String text) throws InterruptedException {
        String all = "";
        // all starts out empty, so at least one pass always runs. If the text never appears, the
        // last text collected is returned, and the caller's assertion shows it.
        for (int tries = 0; tries < 100 && !all.contains(text); tries++) {
            StandIn.settle(100);
            HListView main = (HListView) StandIn.find("lvMainContent");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < main.getAdapter().getCount(); i++) {
                // Passing null for the recycled view makes the adapter build a new view for every
                // item, including items off screen, so the text does not depend on scrolling.
                StandIn.collect(main.getAdapter().getView(i, null, main), sb);
            }
            all = sb.toString();
        }
        return all;
    }

    private static void waitForText(String text) throws InterruptedException {
        for (int tries = 0; tries < 100 && !StandIn.texts().contains(text); tries++) {
            StandIn.settle(100);
        }
        // If the text never appears, the assertion fails with the screen's current text as its
        // message.
        assertTrue(StandIn.texts(), StandIn.texts().contains(text));
    }
}
