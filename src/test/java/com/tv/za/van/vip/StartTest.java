/*
 * Launches the app through StandIn as different seed devices and checks where the start leads. A
 * registered device stays on Home with its screens row and main content row filled, and an
 * unregistered one ends on Login. Two further devices get a blocking alert at start: its positive
 * button leads to Login for one, and for the other starts a VIEW intent.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the launcher opens Home, which asks the server whether this device is registered. */
public class StartTest extends AppTest {
    @Test
    public void registeredDeviceGetsTheHomeRows() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        assertTrue(StandIn.current() instanceof Home);
        HListView screens = (HListView) StandIn.find("lvScreens");
        // More than three tiles in the screens row; texts() reads only visible text views, so both
        // labels must actually be on screen.
        assertTrue(screens.getAdapter().getCount() > 3);
        String shown = StandIn.texts();
        // The shown text is the assertion message, so a failure prints the whole screen.
        assertTrue(shown, shown.contains("LIVE TV") && shown.contains("RADIO"));
        assertTrue(((HListView) StandIn.find("lvMainContent")).getAdapter().getCount() > 0);
    }

    @Test
    public void unregisteredDeviceGoesToLogin() throws Exception {
        StandIn.launch(StandIn.UNREGISTERED, null);
        assertEquals(Login.class, StandIn.current().getClass());
    }

    @Test
    public void accountChecksStopTheStart() throws Exception {
        StandIn.launch("33333333-3333-4333-8333-333333333333", null);     // trial ended
        // launch has already settled for 1000 ms, so the account check's alert is the latest
        // dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's handlers run before current() follows the start of Login.
        StandIn.settle(300);
        assertEquals(Login.class, StandIn.current().getClass());

        // Destroys the first run's screens before the second device starts the app again.
        StandIn.closeAll();
        StandIn.launch("88888888-8888-4888-8888-888888888888", null);     // a critical update
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle(300);
        // Read straight from the shadow application rather than through current(), which would
        // take the intent and push it as a screen of the app.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }
}
