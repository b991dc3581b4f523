/*
 * Walks from Home into the Videostore by tapping shown texts and ids through StandIn, then waits
 * with polling conditions that also require no progress dialog to be showing. The tests cover
 * browsing the package tree and back, playing a bought asset and resuming from its bookmark,
 * refusals of assets not rented or not subscribed, the wish-list toggle, and the PIN, geoblocking,
 * rights and file-name checks. Refusals are read as the message of the alert that appears and
 * compared with Localizer translations. Player state is read by reflection from the streaming
 * screen.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import app.databinding.layout.AbstractPlaybackControlBinding;
import app.player.subtitle.VOPlayerView;
import app.ui.AppState;
import app.ui.Localizer;

import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cCustomer;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;


import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home → Videostore, asset details, wish list and VOD playback (customer anna). */
public class VideostoreTest extends AppTest {

    @Test
    public void browseToAnAssetAndBackHome() throws Exception {
        openVideostore();
        // texts() writes one visible text view per line, so this checks the four root entries
        // appear together and in this order.
        assertTrue(StandIn.texts().contains("WISH LIST\nMOVIES\nKIDS\nPREMIUM CLUB"));
        open("MOVIES", "GLASS CITY");
        open("GLASS CITY", "Thriller");
        String details = StandIn.texts();
        for (String s : new String[] {"Genre: Thriller", "Duration: 98 min", "Cast: Tom Verk", "Director: Ana Mil", "16",
                "A detective hunts a thief inside a skyscraper.", "Rent this title to watch it.", "Remove from wish list"}) {
            assertTrue(s, details.contains(s));
        }
        // find locates the view by id even when hidden; isShown is false if it or any ancestor is
        // not visible.
        assertFalse("not bought: no Watch", StandIn.find("llAssetDetailsPlayWrapper").isShown());
        StandIn.back();
        waitFor(shows("DRAMA"));
        up("PREMIUM CLUB");                                        // the parent package: the root
        // At the root the header's back leaves Videostore; current() follows either the finish or
        // a start of the one Home.
        StandIn.click("btnBack");
        assertTrue(StandIn.current() instanceof Home);
    }

    @Test
    public void aBoughtAssetPlaysAndKeepsItsPlace() throws Exception {
        openVideostore();
        open("MOVIES", "DRAMA");
        open("DRAMA", "THE LONG ROAD");
        open("THE LONG ROAD", "Watch");
        StandIn.click("llAssetDetailsPlayWrapper");               // bookmark 1830 s: the play options first
        StandIn.click("btnPlayFromBegining");
        assertTrue(StandIn.current() instanceof AssetStreamingActivity);
        waitFor(playing("a1"));
        assertEquals("TVOD", player().getCurrentItem().getType());
        // Position is in milliseconds: under 10 s shows playback started at the beginning, not at
        // the 1830 s bookmark.
        assertTrue(position() < 10000);
        // The two presses must move playback forward far enough for the saved start position
        // checked below to reach 60 s.
        press(controls().fastForwardButton);
        press(controls().fastForwardButton);
        press(controls().closeButton);                             // BookmarkAssetSet; the asset reloads
        assertTrue(StandIn.current() instanceof AssetDetails);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // Start position is in seconds: between 60 and 1830 means the new bookmark
                // replaced the seeded one.
                int s = app().getCurrentPlayerItem().getStartPosition();
                return s >= 60 && s < 1830;
            }
        });
        waitFor(shows("Watch"));
        StandIn.click("llAssetDetailsPlayWrapper");
        StandIn.click("btnContinue");
        waitFor(playing("a1"));
        // 60000 ms is the 60 s lower bound of the bookmark saved above.
        assertTrue("continues at the bookmark", position() >= 60000);
    }

    @Test
    public void aNotBoughtAssetIsRefused() throws Exception {
        openVideostore();
        open("MOVIES", "DRAMA");
        open("DRAMA", "THE LONG ROAD");
        open("THE LONG ROAD", "Watch");
        swipeLeft();                                               // the next asset of the package
        waitFor(shows("HARVEST MOON"));
        assertTrue(StandIn.texts().contains("Rent this title to watch it."));  // TVOD not rented: no Watch
        assertFalse(StandIn.find("llAssetDetailsPlayWrapper").isShown());
        StandIn.click("llAssetDetailsTrailerWrapper");             // the trailer needs no rights
        waitFor(playing("a4-trailer"));
        // Two backs leave the trailer player and then the details screen.
        StandIn.back();
        StandIn.back();
        up("GLASS CITY");
        up("PREMIUM CLUB");
        open("PREMIUM CLUB", "OCEAN KINGS");
        open("OCEAN KINGS", "Watch");                             // SVOD package not subscribed
        StandIn.click("llAssetDetailsPlayWrapper");
        // alert() returns the message and dismisses the dialog, so the next step starts with none
        // open.
        assertEquals(Localizer.translate("voddetails.error.no_subscription.message"), alert());
        assertTrue(StandIn.current() instanceof AssetDetails);
    }

    @Test
    public void theWishlistToggles() throws Exception {
        openVideostore();
        open("WISH LIST", "GLASS CITY");
        open("GLASS CITY", "Remove from wish list");
        StandIn.click("llAssetDetailsWishlistWrapper");           // CustomerWatchLaterAsset
        waitFor(shows("Add to wish list"));
        StandIn.click("btnBack");                                  // changed: the wish list reloads
        // A custom condition, since shows() can only wait for text to appear, not to disappear.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return StandIn.current() instanceof AssetPackages && !StandIn.texts().contains("GLASS CITY");
            }
        });
        up("PREMIUM CLUB");
        open("MOVIES", "GLASS CITY");
        open("GLASS CITY", "Add to wish list");
        StandIn.click("llAssetDetailsWishlistWrapper");
        waitFor(shows("Remove from wish list"));
    }

    @Test
    public void theRatingPinAndThePlayRules() throws Exception {
        openVideostore();
        // a profile allowed PG: a 16 asset asks the PIN; a wrong PIN is refused, the profile's PIN opens it
        AppState.getInstance().getCurrentProfile().setContentRatingRaw(AppState.getInstance().findContentRatingByName("PG"));
        open("MOVIES", "GLASS CITY");
        // With the profile limited to PG, tapping the 16 asset opens the PIN prompt instead of the
        // details.
        StandIn.click("GLASS CITY");
        // find searches open dialogs first, so the PIN field is found wherever the prompt is
        // shown.
        StandIn.type("etPIN", "9999");
        StandIn.click("btnNext");
        assertEquals(Localizer.translate("pin.error.wrong_pin.message"), alert());
        // The wrong-PIN alert was dismissed by alert(), so the title can be tapped again.
        StandIn.click("GLASS CITY");
        StandIn.type("etPIN", "1234");
        StandIn.click("btnNext");
        waitFor(shows("Thriller"));
        StandIn.back();
        up("PREMIUM CLUB");
        open("KIDS", "LITTLE LIGHTHOUSE");                         // unrated: no PIN
        open("LITTLE LIGHTHOUSE", "Animation");

        // the rules in order, on a bought asset: geoblocking, then the customer's asset rights
        StandIn.back();
        up("PREMIUM CLUB");
        open("MOVIES", "DRAMA");
        open("DRAMA", "THE LONG ROAD");
        open("THE LONG ROAD", "Watch");
        // Both switches off: the first alert must then be geoblocking, which shows that rule is
        // checked before asset rights.
        cCustomer.getInstance().setEnabledPlayByGeoblockingRule(false);
        cCustomer.getInstance().setAssetsEnabled(false);
        StandIn.click("llAssetDetailsPlayWrapper");
        StandIn.click("btnContinue");
        assertEquals(Localizer.translate("error.geoblocking.message"), alert());
        cCustomer.getInstance().setEnabledPlayByGeoblockingRule(true);
        StandIn.click("llAssetDetailsPlayWrapper");
        StandIn.click("btnContinue");
        assertEquals(Localizer.translate("voddetails.error.no_rights.message"), alert());
        // Restored so the file-name checks below are not refused for rights.
        cCustomer.getInstance().setAssetsEnabled(true);

        // the file name comes first: a name the server left empty ("anyType{}") is refused; a name
        // shorter than 7 characters is a name like any other (it threw before)
        cAsset asset = new cAsset();
        asset.setReferenceID("a1");
        asset.setRented(true);
        asset.setFileName("anyType{}");
        // details() opens the screen with this asset and taps Watch, so the file name is checked
        // on play.
        details(asset);
        assertEquals(Localizer.translate("voddetails.error.not_available.message"), alert());
        // A 4-character name, shorter than 7.
        asset.setFileName("a.ts");
        details(asset);
        assertTrue(StandIn.current() instanceof AssetStreamingActivity);
    }

    // ---------------------------------------------------------------- helpers

    /** Home, then the Videostore tile of the screens row, scrolled to as a user does. */
    private static void openVideostore() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        HListView row = (HListView) StandIn.find("lvScreens");
        // Scrolls the row one position at a time until a tap reaches the tile; the assertion stops
        // the loop past the last position.
        for (int p = 0; !(StandIn.current() instanceof AssetPackages); p++) {
            assertTrue("a VIDEOSTORE tile", p < row.getCount());
            row.setSelectionFromLeft(p, 0);
            StandIn.settle(100);
            // find throws IllegalArgumentException while no shown view has this text.
            try {
                StandIn.click("VIDEOSTORE");
            } catch (IllegalArgumentException notShown) {
                // further along the row
            }
        }
        waitFor(shows("PREMIUM CLUB"));
    }

    /** The details screen for this asset, as a screen that has the asset at hand opens it; Watch tapped. */
    private static void details(cAsset asset) throws Exception {
        // The start is queued in the shadow application; the next current() call inside waitFor
        // pushes the details screen.
        StandIn.current().startActivity(new Intent(StandIn.current(), AssetDetails.class)
                .putExtra("assetReferenceId", asset.getReferenceID()).putExtra("asset", asset));
        waitFor(shows("Watch"));
        StandIn.click("llAssetDetailsPlayWrapper");
    }

    /** The header's back button (the parent package), then the screen shows {@code then}. */
    private static void up(String then) throws Exception {
        StandIn.click("btnBack");
        waitFor(shows(then));
    }

    /** Taps the shown text and waits until the screen shows {@code then}. */
    private static void open(String text, String then) throws Exception {
        StandIn.click(text);
        waitFor(shows(then));
    }

    private static Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                // The text may already be drawn behind a loading dialog; waiting for it to close
                // keeps the next tap from landing mid-load.
                ProgressDialog busy = busy();
                return (busy == null || !busy.isShowing()) && StandIn.texts().contains(text);
            }
        };
    }

    private static ProgressDialog busy() {
        // Only the latest alert is looked at: a progress dialog still open under a newer alert is
        // not seen.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog ? (ProgressDialog) d : null;
    }

    /** The message of the alert now showing, which is then closed. */
    private static String alert() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null" instead of throwing.
        String message = String.valueOf(shadowOf(d).getMessage());
        d.dismiss();
        // Lets the dismiss callbacks run before the test goes on.
        StandIn.settle(100);
        return message;
    }

    private static AppGlobalVariables app() {
        return (AppGlobalVariables) RuntimeEnvironment.getApplication();
    }

    private static AbstractPlaybackControlBinding controls() {
        // The binding is found from the root view of the playback controls, which find locates by
        // id.
        return DataBindingUtil.findBinding(StandIn.find("playback_controls"));
    }

    private static VOPlayerView player() throws Exception {
        // The player is a private field of the streaming screen; getDeclaredField throws if the
        // field is absent.
        Field f = AssetStreamingActivity.class.getDeclaredField("vodPlayer");
        f.setAccessible(true);
        return (VOPlayerView) f.get(StandIn.current());
    }

    private static long position() throws Exception {
        return player().getPosition();
    }

    private static Callable<Boolean> playing(final String id) {
        return new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                // Both the PLAYING state and the item id must match, so a trailer or a previous
                // item does not satisfy the wait.
                return StandIn.current() instanceof AssetStreamingActivity && "PLAYING".equals(player().getState())
                        && id.equals(player().getCurrentItem().getId());
            }
        };
    }

    private static void swipeLeft() {
        View v = StandIn.find("svVODDetails");
        long t = SystemClock.uptimeMillis();
        // Down at x 400 and up at x 100 on the same row 100 ms later: a 300 px swipe to the left,
        // sent straight to the details scroll view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static void press(View button) throws InterruptedException {
        button.performClick();
        StandIn.settle(500);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Every wait in this class gets 20 seconds; on timeout the error carries the current
        // screen's text.
        StandIn.waitFor(condition, 20);
    }
}
