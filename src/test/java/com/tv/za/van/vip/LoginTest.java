/*
 * Walks login and first access from a new device: it logs in, names the device, sets the master
 * PIN, picks the shop and 3G options and reaches Home. A relaunch with the same serial then skips
 * login, and the stored customer and master profile are checked against those choices. The second
 * test collects the refusal messages of login, device naming and PIN entry. It does this through
 * one helper that polls for the newest non-progress alert, reads its message and dismisses it.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.widget.TextView;

import app.ui.AppState;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cProfile;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;

import org.robolectric.shadows.ShadowAlertDialog;

/** Login, the first-access device setup and the terms, from the start with a new device. */
public class LoginTest extends AppTest {
    @Test
    public void newDeviceIsSetUpAndOpensTheHomeScreen() throws Exception {
        StandIn.launch(StandIn.UNREGISTERED, null);
        StandIn.waitFor(Login.class);
        // The terms screen is opened and left with Back before logging in, so the login screen
        // must come back intact.
        StandIn.click("txtTermsAndConditions");
        assertTrue(StandIn.texts().contains("By using this service"));
        StandIn.click("btnBack");
        StandIn.waitFor(Login.class);

        StandIn.type("etUsername", "ben");
        StandIn.type("etPassword", "ben123");
        StandIn.click("chkBoxTermsAndConditions");
        StandIn.click("btnLogin");
        StandIn.waitFor(FirstAccessWelcome.class);
        StandIn.click("btnProceed");
        StandIn.waitFor(FirstAccessSetName.class);
        String name = ((TextView) StandIn.find("etDeviceName")).getText().toString();
        // The suggested name ends with a space and the device model. It is kept so it can be
        // compared with the stored name after the relaunch.
        assertTrue(name, name.endsWith(" " + Build.MODEL));
        StandIn.click("btnNext");
        StandIn.waitFor(FirstAccessSetNameSuccess.class);
        StandIn.click("btnNext");
        StandIn.waitFor(FirstAccessPin.class);                  // ben has no profiles yet
        StandIn.type("txtPIN", "2468");
        StandIn.type("txtPINSecond", "2468");
        StandIn.click("txtNext");
        StandIn.waitFor(FirstAccesMasterControl.class);
        // Only the shop box is ticked here. The later check therefore expects purchasing allowed
        // and blocked channels not allowed on the master profile.
        StandIn.click("checkBoxShop");
        StandIn.click("txtNext");
        StandIn.waitFor(FirstAccessSet3g.class);
        StandIn.click("checkBox3g");
        StandIn.click("txtNext");
        StandIn.waitFor(FirstAccessSetDeviceFinished.class);
        StandIn.click("btnProceed");
        waitForHomeScreen();

        StandIn.closeAll();                             // the app is left (its rotators stop),
        cCustomer.clear();                              // then a new start with the same serial
        // The same serial is now registered, so the start goes straight to Home and no login is
        // needed.
        StandIn.launch(StandIn.UNREGISTERED, null);
        waitForHomeScreen();
        assertEquals("ben", cCustomer.getInstance().getUsername());
        assertEquals(name, cCustomer.getInstance().getDeviceInstanceName());
        assertTrue(cCustomer.getInstance().getDeviceInstanceDisabledOn3g());
        // The master profile is expected first in the profile list, and it must hold the PIN set
        // above.
        cProfile master = AppState.getInstance().getProfiles().get(0);
        assertTrue(master.getMasterProfile() && master.getPurchasingAllowed() && !master.getBlockedChannelsAllowed());
        assertEquals("2468", master.getPIN());
    }

    @Test
    public void loginRefusals() throws Exception {
        StandIn.launch("77777777-7777-4777-8777-777777777777", null);   // a serial the server never saw
        StandIn.waitFor(Login.class);
        StandIn.click("btnLogin");
        // With both fields empty, the missing-credentials message comes before the terms check
        // that follows.
        assertEquals("Please enter your username and password.", dialog());
        StandIn.type("etUsername", "ben");
        StandIn.type("etPassword", "wrong");
        StandIn.click("btnLogin");
        assertEquals("Please accept the terms and conditions.", dialog());
        StandIn.click("chkBoxTermsAndConditions");
        String wrong = "The username or password is wrong.";
        assertEquals(wrong, login("ben", "wrong"));                        // -1
        assertEquals(wrong, login("nobody", "x"));                         // -6
        assertEquals("Your trial period has expired.", login("trial", "trial123"));   // -4
        assertTrue(login("olddemo", "olddemo").contains("contact your operator"));    // -5
        assertTrue(login("dora", "dora123").contains("All device slots"));            // -3
        StandIn.useSerial(StandIn.REGISTERED);                             // anna's device
        assertEquals("This device cannot be registered.", login("ben", "ben123"));    // -2
        // After every refusal the app is still on the login screen.
        assertEquals(Login.class, StandIn.current().getClass());

        // The second argument starts the app directly on the named screen.
        StandIn.launch(StandIn.UNREGISTERED, FirstAccessSetName.class.getName());
        StandIn.type("etDeviceName", "  ");
        StandIn.click("btnNext");
        assertEquals("Please enter a name for this device.", dialog());

        StandIn.launch(StandIn.UNREGISTERED, FirstAccessPin.class.getName());
        // The PIN checks run in this order: both fields filled, four digits, then the two entries
        // equal.
        assertEquals("Please enter the PIN twice.", pins("", ""));
        assertEquals("The PIN must have four digits.", pins("123", "123"));
        assertEquals("The two PINs are not the same.", pins("1234", "1243"));
        assertEquals(FirstAccessPin.class, StandIn.current().getClass());
    }

    private static String login(String user, String password) throws Exception {
        StandIn.type("etUsername", user);
        StandIn.type("etPassword", password);
        StandIn.click("btnLogin");
        return dialog();
    }

    private static String pins(String first, String second) throws Exception {
        StandIn.type("txtPIN", first);
        StandIn.type("txtPINSecond", second);
        StandIn.click("txtNext");
        return dialog();
    }

    /** The message of the dialog now showing (not a progress dialog), which is then closed. */
    private static String dialog() throws Exception {
        // The loop polls up to 100 times with 100 ms pauses and returns null if no alert shows, so
        // the caller's assertEquals then reports null.
        for (int i = 0; i < 100; i++) {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded explicitly to avoid reading a
            // busy indicator as the answer.
            if (d != null && d.isShowing() && !(d instanceof ProgressDialog)) {
                String message = shadowOf(d).getMessage().toString();
                d.dismiss();
                return message;
            }
            StandIn.settle(100);
        }
        return null;
    }

    private static void waitForHomeScreen() throws Exception {
        Home home = StandIn.waitFor(Home.class);
        // Home counts as ready only when the splash dialog is cleared, the profiles are loaded and
        // the LIVE TV entry is on screen.
        StandIn.waitFor(() -> home.splashDialog == null && AppState.getInstance().getProfiles() != null
                && StandIn.texts().contains("LIVE TV"), 10);   // the start is done: customer, then profiles
        // The screen carousel must list more than three entries.
        assertTrue(((HListView) StandIn.find("lvScreens")).getAdapter().getCount() > 3);
    }
}
