package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.ui.AppState;

import com.tv.za.van.customClasses.EnteredPin;
import com.tv.za.van.customClasses.cScreens;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cCustomer;

import it.sephiroth.android.library.widget.HListView;

import java.util.Date;
import java.util.HashMap;


import org.junit.FixMethodOrder;
import org.junit.Test;

import org.junit.runners.MethodSorters;

import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: customer info, profiles behind the PIN, force login, and the PIN rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends AppTest {

    /** Home → Settings, then the entries with these titles. */
    static void open(String... titles) throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        // Waits up to about 10 s until AppState has a current profile, which the PIN checks in
        // these tests read.
        for (int i = 0; i < 100 && AppState.getInstance().getCurrentProfile() == null; i++) StandIn.settle(100);
        for (String title : titles) entry(title);
    }

    /** The entry with this title in the current screen's list, as a user scrolls to it and taps it. */
    static void entry(String title) throws Exception {
        HListView row = (HListView) StandIn.find("lvScreens");
        for (int p = 0; p < row.getCount(); p++) {
            Object item = row.getItemAtPosition(p);
            // Every position whose cScreens title matches is selected, so the last match wins;
            // null items are skipped.
            if (item != null && title.equals(((cScreens) item).getTitle())) row.setSelectionInt(p);
        }
        StandIn.settle(200);
        StandIn.click(title);
        // The 1.5 s settle after each tap gives the next screen time to open.
        StandIn.settle(1500);
    }

    static String waitFor(String text) throws InterruptedException {
        // Returns the screen text whether or not the text appeared. Callers assert on it, so a
        // failure message shows what was on screen.
        for (int i = 0; i < 100 && !StandIn.texts().contains(text); i++) StandIn.settle(100);
        return StandIn.texts();
    }

    static void typeAndNext(String id, String text) throws Exception {
        StandIn.type(id, text);
        StandIn.click("btnNext");
    }

    static void remember(String pin, long minutesAgo) {
        // Minutes become milliseconds before the timestamp is set back: 6 minutes is 360000 ms
        // earlier than now.
        AppState.getInstance().setEnteredPin(new EnteredPin(pin, new Date(System.currentTimeMillis() - minutesAgo * 60000)));
    }

    /** Title and message of the alert on screen (then closed), or "" when none shows. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog, or with the latest one already dismissed, the result is empty, so an
        // alert is never counted twice.
        if (d == null || !d.isShowing()) return "";
        String t = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
        d.dismiss();
        return t;
    }

    @Test
    public void a_infoShowsTheCustomersData() throws Exception {
        open("SETTINGS", "INFO");
        assertEquals("CustomerInfo", StandIn.current().getClass().getSimpleName());
        String t = StandIn.texts();
        // Labels and their values are on separate lines, for example the recording hours followed
        // by "20 h".
        assertTrue(t, t.contains("anna\n") && t.contains("anna@example.com") && t.contains("Recording hours\n20 h"));
        assertFalse(t, t.contains("Trial ends"));              // not a demo account

        StandIn.launch(StandIn.UNREGISTERED, null);           // a demo account: the days left
        StandIn.type("etUsername", "demo");
        StandIn.type("etPassword", "demo");
        StandIn.click("chkBoxTermsAndConditions");
        StandIn.click("btnLogin");
        StandIn.settle(2000);
        entry("SETTINGS");
        entry("INFO");
        t = StandIn.texts();
        // (?s) lets .* span line breaks. The pattern accepts 6 or 7 days left, followed by a
        // two-digit day and month and a four-digit year in brackets.
        assertTrue(t, t.contains("demo\n") && t.matches("(?s).*Trial ends\\nin [67] days \\(\\d\\d\\.\\d\\d\\.\\d{4}\\).*"));
    }

    @Test
    public void b_createRenameAndDeleteAProfile() throws Exception {
        open("SETTINGS", "PROFILES");
        typeAndNext("etPIN", "1234");                          // the master profile's PIN
        waitFor("Kids");
        assertEquals("SettingsUserProfiles", StandIn.current().getClass().getSimpleName());
        StandIn.click("Kids");                                 // a create cancelled after a tap on a
        StandIn.click("btnCreateFavouriteList");               // profile brings back no command for
        StandIn.click("CANCEL");                               // no profile
        assertFalse(StandIn.texts(), StandIn.texts().contains("CHANGE PIN"));
        StandIn.click("btnCreateFavouriteList");
        StandIn.type("etFavouriteListEdit", "Kids");
        StandIn.click("SAVE");
        // Creating a profile with an existing name is refused with the same title and message as a
        // rename.
        assertEquals("Rename profile: A profile with this name already exists.", alert());
        StandIn.click("btnCreateFavouriteList");
        StandIn.type("etFavouriteListEdit", "Guest");
        StandIn.click("SAVE");
        StandIn.settle(1000);
        StandIn.type("editTextPIN", "4321");
        typeAndNext("editTextPINCheck", "4321");               // → permissions
        StandIn.click("chkAdult");
        StandIn.click("btnNext");
        StandIn.settle(1000);
        assertEquals("SettingProfileCreateSuccess", StandIn.current().getClass().getSimpleName());
        StandIn.click("btnNext");
        // The new profile is listed after the master profile and Kids.
        assertTrue(waitFor("Guest"), StandIn.texts().contains("Anna\nKids\nGuest\n"));

        StandIn.click("Guest");
        StandIn.click("RENAME");
        // A name made of a single space counts as no name.
        StandIn.type("etFavouriteListEdit", " ");
        StandIn.click("SAVE");
        assertEquals("No name: Please enter a name for the profile.", alert());
        StandIn.click("RENAME");
        StandIn.type("etFavouriteListEdit", "Anna");
        StandIn.click("SAVE");
        // Renaming to the master profile's name is refused as a duplicate.
        assertEquals("Rename profile: A profile with this name already exists.", alert());
        StandIn.click("RENAME");
        StandIn.type("etFavouriteListEdit", "Guest room");
        StandIn.click("SAVE");
        StandIn.settle(1000);
        StandIn.back();                                        // and in again: the server's list,
        entry("PROFILES");                                     // with no PIN asked within 5 minutes
        assertTrue(waitFor("Guest room"), StandIn.texts().contains("Anna\nKids\nGuest room\n"));

        StandIn.click("Guest room");
        StandIn.click("CHANGE PIN");
        StandIn.type("editTextPIN", "5678");
        typeAndNext("editTextPINCheck", "5679");
        // When the confirmation differs by one digit, the alert appears and the check field can be
        // typed again.
        assertEquals("PIN: The two PINs are not the same.", alert());
        typeAndNext("editTextPINCheck", "5678");
        StandIn.settle(1000);
        StandIn.back();
        entry("PROFILES");
        waitFor("Guest room");
        String pins = "";
        // Builds "name=PIN " for each profile in list order, trailing space included, to compare
        // all PINs at once.
        for (com.valbenor.databaseClasses.cProfile p : AppState.getInstance().getProfiles()) pins += p.getName() + "=" + p.getPIN() + " ";
        assertEquals("Anna=1234 Kids=0000 Guest room=5678 ", pins);

        StandIn.click("Anna");
        StandIn.click("DELETE");
        assertEquals("Delete profile: This profile cannot be deleted.", alert());
        StandIn.click("Guest room");
        StandIn.click("DELETE");
        // The delete only happens after the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle(1500);
        assertFalse(StandIn.texts().contains("Guest room"));
        AppState.getInstance().getProfiles().get(0).setMasterProfile(false);   // a list older than the server's
        StandIn.click("Anna");
        StandIn.click("DELETE");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle(1500);
        // With the master flag cleared locally, the delete reaches the server, which refuses it
        // with this alert.
        assertEquals("Delete profile: The profile could not be deleted.", alert());
        assertTrue(waitFor("Anna"), StandIn.texts().contains("Anna\nKids\n"));   // the refused delete stays
        StandIn.back();
        entry("PROFILES");
        // The list loaded again from the server no longer has the deleted profile.
        assertFalse(waitFor("Kids"), StandIn.texts().contains("Guest room"));
    }

    @Test
    public void bb_aNewProfileCannotTakeAnotherProfilesPin() throws Exception {
        open("SETTINGS", "PROFILES");
        typeAndNext("etPIN", "1234");
        waitFor("Kids");
        StandIn.click("btnCreateFavouriteList");
        StandIn.type("etFavouriteListEdit", "Guest");
        StandIn.click("SAVE");
        StandIn.settle(1000);
        StandIn.type("editTextPIN", "1234");                   // anna's PIN
        typeAndNext("editTextPINCheck", "1234");               // → permissions, saved there
        StandIn.click("btnNext");
        StandIn.settle(1000);
        assertEquals("PIN: This PIN is already in use.", alert());
    }

    /**
     * A listener that ignores both callbacks, because these tests only read the boolean that the
     * showPin methods return.
     */
    static final PinControlFragment.PinResultListener NONE = new PinControlFragment.PinResultListener() {
        public void onPinVerified(HashMap<String, Object> d) { }
        public void onPinResult(HashMap<String, Object> d, int v) { }
    };

    /** Whether content of this rating asks for a PIN (the overlay is added) for a player screen. */
    static boolean asks(Activity a, int rating) {
        // True means the PIN overlay was added into R.id.settingsRoot. A null second argument is
        // passed through unchanged.
        return PinControlFragment.showPinForRatingValue(rating, null, R.id.settingsRoot, a.getFragmentManager(), NONE,
                (AppGlobalVariables) a.getApplication());
    }

    @Test
    public void c_pinRules() throws Exception {
        open("SETTINGS");
        Activity settings = StandIn.current();
        // Settings: a profile without "changes allowed" is refused
        entry("PROFILES");
        // 0000 is the Kids PIN, as the PIN list in the profile test shows; that profile may not
        // change settings.
        typeAndNext("etPIN", "0000");
        assertEquals("PIN required: Enter the master PIN to change the settings.", alert());
        entry("PROFILES");
        typeAndNext("etPIN", "9999");
        assertEquals("Wrong PIN: The PIN is wrong.", alert());
        // The settings PIN check for channel blocking also accepts only the current profile's PIN.
        entry("CHANNEL BLOCKING");                             // only the current profile's PIN
        typeAndNext("etPIN", "0000");
        assertEquals("PIN required: Enter the master PIN to change the settings.", alert());

        // content: Anna (current, rating 18) sees up to 18; adult content asks for a PIN
        AppGlobalVariables app = (AppGlobalVariables) settings.getApplication();
        // Clearing the remembered PIN makes the first two checks depend only on the rating: 18
        // passes and 19 asks.
        AppState.getInstance().setEnteredPin(null);
        assertFalse(asks(settings, 18));
        assertTrue(asks(settings, 19));
        settings.getFragmentManager().executePendingTransactions();
        PinControlFragment pin = (PinControlFragment) settings.getFragmentManager().findFragmentByTag("pinPopup");
        // checkPin tells three cases apart: a PIN with the rights, a known PIN without them, and
        // an unknown PIN.
        assertEquals(R.id.profilePinHasRigths, pin.checkPin("1234"));
        assertEquals(R.id.profilePinNoRigths, pin.checkPin("0000"));   // Kids may not see adult content
        assertEquals(R.id.profilePinNotFound, pin.checkPin("5555"));
        // a remembered PIN skips the overlay only when it still passes, and only for 5 minutes
        remember("5555", 0);
        // An unknown remembered PIN still asks, a matching one 6 minutes old still asks, and the
        // same PIN remembered now skips the overlay.
        assertTrue(asks(settings, 19));
        remember("1234", 6);
        assertTrue(asks(settings, 19));
        remember("1234", 0);
        assertFalse(asks(settings, 19));

        // another profile's PIN passes by that profile's own rating (Kids: 7)
        AppState.getInstance().getCurrentProfile().setContentRatingRaw(AppState.getInstance().findContentRatingByName("G"));
        // After the current profile is lowered to "G", the Kids PIN passes ratings 5 and 7 by
        // Kids' own limit and asks for 12.
        remember("0000", 0);
        assertFalse(asks(settings, 5));
        assertFalse(asks(settings, 7));                        // up to Kids' own rating
        assertTrue(asks(settings, 12));

        // the adult channel (also anna's blocked one): Kids may not open it
        for (int i = 0; i < 100 && app.findChannelByReferenceId("ch6") == null; i++) StandIn.settle(100);
        cChannel blocked = app.findChannelByReferenceId("ch6");
        remember("0000", 0);
        // With the Kids PIN remembered the channel asks for a PIN (true); with the master PIN it
        // opens without one.
        assertTrue(PinControlFragment.showPinForChannel(blocked, null, R.id.settingsRoot, settings.getFragmentManager(), NONE, app));
        remember("1234", 0);
        assertFalse(PinControlFragment.showPinForChannel(blocked, null, R.id.settingsRoot, settings.getFragmentManager(), NONE, app));
    }

    @Test
    public void d_forceLoginIsSaved() throws Exception {
        open("SETTINGS", "SECURITY");
        cCustomer.getInstance().setDemo(true);                // a demo customer is refused, no call
        StandIn.click("checkBox");
        StandIn.click("btnNext");
        assertEquals("Demo account: This setting is not available for demo accounts.", alert());
        // After the refusal the checkbox is unchecked again and the screen stays SecuritySettings.
        assertFalse(((CheckBox) StandIn.find("checkBox")).isChecked());
        assertEquals("SecuritySettings", StandIn.current().getClass().getSimpleName());
        cCustomer.getInstance().setDemo(false);
        StandIn.click("checkBox");
        StandIn.click("btnNext");
        StandIn.settle(1000);
        // Saving as a non-demo customer returns to Settings and stores force login on the
        // customer.
        assertEquals("Settings", StandIn.current().getClass().getSimpleName());
        assertTrue(cCustomer.getInstance().getForceLogin());
        StandIn.launch(StandIn.REGISTERED, null);             // the next start asks for the password
        StandIn.settle(2000);
        assertEquals("Login", StandIn.current().getClass().getSimpleName());
    }
}
