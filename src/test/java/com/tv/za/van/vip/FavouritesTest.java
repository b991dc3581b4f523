/*
 * Tests favourite channel lists and channel blocking through the UI, against the server that
 * AppTest starts. Each test launches the app as the registered device, moves through Home's
 * screens row, and then checks either the text and tick marks on screen or the app's channel state
 * through AppGlobalVariables and AppState. The helpers wait by polling: openFromRow first waits
 * for the TV channels to load, and waitText waits for a text to appear and the latest dialog to
 * close. alertTitle dismisses the dialog it reads, so each check uses up one alert.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.recycler.SwipeCallback;
import app.ui.AppState;

import com.tv.za.van.customClasses.cScreens;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Favourite lists (Home → Favourites) and blocked channels (Settings → Channel blocking). */
public class FavouritesTest extends AppTest {

    /** Create a list, add, remove and reorder channels, save, activate: Live TV opens on it. */
    @Test
    public void aNewListWithChannelsOpensLiveTv() throws Exception {
        openFavourites();
        create("Evening");
        // The editor opens once a name has been saved; Radio One is a radio channel, so it must
        // not be offered in this list.
        StandIn.waitFor(FavouriteChannelListEdit.class);
        assertFalse("TV channels only", StandIn.texts().contains("Radio One"));
        StandIn.click("Sport One");
        StandIn.click("City News");
        StandIn.click("Kids Planet");
        // The right-hand list holds the chosen channels in the order they were tapped: Sport One,
        // City News, Kids Planet.
        RecyclerView right = (RecyclerView) StandIn.find("lvEditFavouriteListFavouriteChannels");
        right.getChildAt(0).performLongClick();                    // drag mode: a tap only ends it
        StandIn.settle(300);
        right.getChildAt(0).performClick();
        StandIn.settle(300);
        right.getChildAt(2).performClick();                        // a tap removes Kids Planet
        StandIn.settle(300);
        ((SwipeCallback.ActionListener) right.getAdapter()).onMoved(0, 1);   // the drag handle's move
        ((CheckBox) StandIn.find("chkBoxAddListToGlobals")).setChecked(true);
        // After the tap removed Kids Planet, the list was [Sport One, City News], and onMoved(0,
        // 1) swapped it to [City News, Sport One]. That is the order Live TV is expected to show.
        StandIn.click("txtSaveFavouriteList");
        waitText("Evening");
        StandIn.click("Evening");
        StandIn.click("ACTIVATE");
        StandIn.waitFor(LiveStreamingActivity.class);
        // names() renders the list as "[a, b]", so the order is compared exactly as well as the
        // contents.
        assertEquals("[City News, Sport One]", names(app().getCurrentChannels()));

        StandIn.back();                                            // the saved list comes back as saved
        waitText("Evening");
        // Activating Evening leaves it as the only ticked list; All channels and My channels lose
        // their ticks.
        assertTrue(ticked("Evening") && !ticked("All channels") && !ticked("My channels"));
        StandIn.click("Evening");
        StandIn.click("EDIT");
        StandIn.waitFor(FavouriteChannelListEdit.class);
        assertTrue(((CheckBox) StandIn.find("chkBoxAddListToGlobals")).isChecked());
        String t = StandIn.texts();
        // City News must come before Sport One, which is the saved order after the move. Kids
        // Planet, which was removed, must still appear ahead of both in the screen's text.
        assertTrue(t, t.indexOf("City News") < t.indexOf("Sport One") && t.indexOf("Kids Planet") < t.indexOf("City News"));
    }

    /** Names, lists the customer did not create, empty lists, deleting the active list. */
    @Test
    public void listRules() throws Exception {
        openFavourites();
        StandIn.click("All channels");
        StandIn.click("EDIT");
        // All channels was not created by the customer, so EDIT shows an "Edit list" alert instead
        // of opening the editor.
        assertEquals("Edit list", alertTitle());
        create(" ");
        // A name made only of spaces is refused with a "No name" alert.
        assertEquals("No name", alertTitle());
        StandIn.click("CANCEL");
        create("SPORT");
        // A list called "Sport" already exists (it is renamed below), so "SPORT" is refused even
        // though only the letter case differs.
        assertEquals("Favourite list", alertTitle());
        StandIn.click("CANCEL");

        create("Empty");
        StandIn.waitFor(FavouriteChannelListEdit.class);
        StandIn.back();
        waitText("Empty");
        StandIn.click("Empty");
        StandIn.click("ACTIVATE");
        // Activating a list with no channels shows a "No channels" alert, and the app stays on the
        // lists screen instead of opening Live TV.
        assertEquals("No channels", alertTitle());
        assertTrue(StandIn.current() instanceof FavouriteChannelLists);

        StandIn.click("Sport");
        StandIn.click("RENAME");
        StandIn.type("etFavouriteListEdit", "Sports");
        StandIn.click("SAVE");
        StandIn.click("Sports");
        StandIn.click("ACTIVATE");
        StandIn.waitFor(LiveStreamingActivity.class);
        StandIn.back();
        waitText("Sports");
        StandIn.click("Sports");
        StandIn.click("DELETE");
        // Confirms the delete through the alert's positive button, then waits for the list to
        // reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.settle(2000);
        assertFalse(StandIn.texts().contains("Sports"));
        assertTrue("deleting the active list activates All channels", ticked("All channels"));
    }

    /** Block a channel (saved: the PIN rule applies), unblock the right one, leave without saving. */
    @Test
    public void aBlockedChannelIsBlockedAppWideOnceSaved() throws Exception {
        openBlocked();
        // Late Lounge is already blocked in the seeded data before anything is tapped.
        assertEquals("[Late Lounge]", names(blocked()));
        StandIn.click("Cinema Classic");
        StandIn.back();                                            // not saved: not blocked
        // ch3 is the Cinema Classic tapped above; leaving by Back discards the change.
        assertFalse(AppState.getInstance().isChannelInList(app().findChannelById("ch3")));

        openBlocked();
        StandIn.click("Cinema Classic");
        StandIn.click("Kids Planet");
        StandIn.click("Cinema Classic");                           // now only in the blocked list
        assertEquals("[Late Lounge, Kids Planet]", names(blocked()));
        StandIn.click("btnSaveFavouriteList");
        StandIn.waitFor(Settings.class);
        assertTrue(AppState.getInstance().isChannelInList(app().findChannelById("ch4")));
        assertFalse(AppState.getInstance().isChannelInList(app().findChannelById("ch3")));

        openBlocked();                                             // each resume loads them once
        // The pause and resume make the screen load its data a second time; tapping Wild Earth
        // afterwards must add one entry without repeating the two channels already blocked.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(StandIn.current());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(StandIn.current());
        StandIn.settle(1500);
        StandIn.click("Wild Earth");
        assertEquals("[Late Lounge, Kids Planet, Wild Earth]", names(blocked()));
    }

    /** The default-list screen, started as registered: pick a list, save, it is the active one. */
    @Test
    public void theDefaultListScreenSetsTheActiveList() throws Exception {
        openFavourites();
        // Starts the default-list screen directly instead of reaching it through a menu.
        StandIn.current().startActivity(new Intent(StandIn.current(), FavouriteChannelListDefault.class));
        StandIn.waitFor(FavouriteChannelListDefault.class);
        StandIn.settle(1500);
        StandIn.click("My channels");
        String t = StandIn.texts();
        // Tapping My channels shows that list's channels, with City News before Cinema Classic.
        assertTrue(t, t.contains("City News\nCinema Classic"));
        StandIn.click("txtSaveFavouriteList");
        waitText("My channels");
        assertTrue(ticked("My channels"));
    }

    private static AppGlobalVariables app() {
        return (AppGlobalVariables) StandIn.current().getApplication();
    }

    private static void openFavourites() throws Exception {
        // A null activity starts the manifest's launcher activity.
        StandIn.launch(StandIn.REGISTERED, null);
        openFromRow("FAVOURITES");
        StandIn.waitFor(FavouriteChannelLists.class);
        StandIn.settle(1500);
    }

    private static void openBlocked() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        openFromRow("SETTINGS");
        StandIn.waitFor(Settings.class);
        openFromRow("CHANNEL BLOCKING");
        StandIn.settle(500);
        if (!(StandIn.current() instanceof BlockedChannels)) {     // the profile's PIN guards it
            // 1234 is the profile PIN that these tests use.
            StandIn.type("etPIN", "1234");
            StandIn.click("btnNext");
        }
        StandIn.waitFor(BlockedChannels.class);
        StandIn.settle(1500);
    }

    private static void openFromRow(String title) throws Exception {
        // Waits at most 40 × 250 ms = 10 s for the TV channels to load, then carries on whether or
        // not they have arrived.
        for (int i = 0; i < 40 && app().getTvChannels() == null; i++) {
            StandIn.settle(250);
        }
        HListView row = (HListView) StandIn.find("lvScreens");
        // Selects each matching position so the entry is laid out. Only laid-out views can be
        // found by their text, and if more than one entry matches, the last one wins.
        for (int p = 0; p < row.getCount(); p++) {
            if (row.getItemAtPosition(p) != null && title.equals(((cScreens) row.getItemAtPosition(p)).getTitle())) {
                row.setSelectionInt(p);
            }
        }
        StandIn.settle(200);
        StandIn.click(title);
    }

    private static void create(String name) throws Exception {
        StandIn.click("txtCreateFavouriteList");
        StandIn.type("etFavouriteListEdit", name);
        StandIn.click("SAVE");
        StandIn.settle(1000);
    }

    private static String alertTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so the assertion fails on the comparison
        // instead of throwing an exception.
        String title = String.valueOf(shadowOf(d).getTitle());
        // The dialog is dismissed before returning, so the next check or click reaches the screen
        // behind it.
        d.dismiss();
        return title;
    }

    private static List<cChannel> blocked() {
        ListView right = (ListView) StandIn.find("lvEditBlockedChannels");
        List<cChannel> l = new ArrayList<>();
        // Reads every item in the adapter, not just the visible rows, so a long blocked list is
        // compared in full.
        for (int i = 0; i < right.getCount(); i++) l.add((cChannel) right.getItemAtPosition(i));
        return l;
    }

    private static String names(List<cChannel> channels) {
        List<String> l = new ArrayList<>();
        for (cChannel c : channels) l.add(c.getName());
        return l.toString();
    }

    private static boolean ticked(String name) {
        ViewGroup list = (ViewGroup) StandIn.find("lvFavouriteChannelList");
        // Only laid-out rows are searched; a list scrolled out of view ends in the AssertionError
        // below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtFavouriteChannelListName)).getText().toString())) {
                return row.findViewById(R.id.ivListChecked).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The screen is back and its list has loaded (its progress dialog is gone) and shows the text. */
    private static void waitText(String text) throws InterruptedException {
        StandIn.current();
        // Polls at most 40 × 250 ms = 10 s and then returns without failing; the caller's next
        // click or assertion shows whether the wait worked.
        for (int i = 0; i < 40 && (!StandIn.texts().contains(text) || ShadowDialog.getLatestDialog().isShowing()); i++) {
            StandIn.settle(250);
        }
    }
}
