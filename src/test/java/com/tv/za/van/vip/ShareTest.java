package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


import org.junit.Before;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends AppTest {
    /**
     * An open session must not carry over from one test to the next; the asset test starts without
     * one.
     */
    @Before public void noFacebookSession() { Session.setActiveSession(null); }

    /** TV guide → a programme → Share: Facebook's feed dialog gets the programme and a link holding its data. */
    @Test
    public void aProgrammeIsHandedToTheFeedDialog() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        AppGlobalVariables app = (AppGlobalVariables) RuntimeEnvironment.getApplication();
        // The guide lists only the channels Home has already loaded, so this waits up to 10 s for
        // them.
        for (int i = 0; i < 100 && (app.getTvChannels() == null || app.getTvChannels().isEmpty()); i++) StandIn.settle(100);
        StandIn.click("TV GUIDE");                      // the guide shows the channels loaded by Home
        waitAndClick(" Tennis Highlights");
        StandIn.settle(1000);
        StandIn.signedInToFacebook();
        StandIn.click("epgDetailsBtnFacebook");
        assertTrue(StandIn.current() instanceof ShareDialog);
        cEmission e = (cEmission) StandIn.current().getIntent().getSerializableExtra("EPG");

        Uri feed = feedDialogUrl();
        assertTrue(feed.toString(), feed.getPath().endsWith("/dialog/feed"));
        // The link is rebuilt with the same inputs and compared whole; this works because
        // shareLink's encryption gives the same output for the same input.
        assertEquals(shareLink("t=F&i=" + e.getReferenceID() + customer() + "&ch=ch2"), feed.getQueryParameter("link"));
        assertEquals("Tennis Highlights", feed.getQueryParameter("name"));
        assertEquals(e.getDescriptionLong(), feed.getQueryParameter("description"));

        // Cancelling the feed dialog leaves the user on the programme details screen.
        ShadowDialog.getLatestDialog().cancel();        // the user closes the feed dialog
        StandIn.settle(300);
        assertEquals("RecordingsDetails", StandIn.current().getClass().getSimpleName());
    }

    /** Asset details → Share: without a Facebook login the SDK is asked to log in, and nothing is posted
     *  when it is not given; once logged in, the asset's link is handed on. */
    @Test
    public void anAssetIsSharedOnlyOnceLoggedIn() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        StandIn.click("btnSearch");
        StandIn.type("actvInputText", "Glass");
        waitAndClick("Glass City");
        waitAndClick("GLASS CITY");
        StandIn.settle(1000);

        StandIn.click("llShareWrapper");                // the SDK's login screen comes back without a login
        assertEquals("AssetDetails", StandIn.current().getClass().getSimpleName());
        // The login screen returned without a login, so the session ends as CLOSED_LOGIN_FAILED
        // and no feed dialog opens.
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog);

        StandIn.signedInToFacebook();
        StandIn.click("llShareWrapper");
        cAsset a = (cAsset) StandIn.current().getIntent().getSerializableExtra("VOD");
        Uri feed = feedDialogUrl();
        assertEquals(shareLink("t=T&i=a2" + customer()), feed.getQueryParameter("link"));
        assertEquals("Glass City", feed.getQueryParameter("name"));
        assertEquals(a.getPosterPortrait(), feed.getQueryParameter("picture"));
    }

    /** The discovery screen broadcasts (here to this machine) and lists the reply of a box on the network. */
    @Test
    public void discoveryListsAReply() throws Exception {
        StandIn.onWifi();
        // Bound before the discovery screen starts, so its broadcast finds a listener.
        final DatagramSocket box = new DatagramSocket(60000, InetAddress.getByName("127.0.0.1"));
        // The 10 s timeout stops receive() from blocking the thread for good when nothing comes.
        box.setSoTimeout(10000);
        // An array, because the lambda can only write into an effectively final variable.
        final String[] heard = new String[1];
        Thread responder = new Thread(() -> {
            try {
                // A broadcast longer than 64 bytes would be cut to 64.
                DatagramPacket p = new DatagramPacket(new byte[64], 64);
                box.receive(p);
                heard[0] = new String(p.getData(), 0, p.getLength());
                byte[] name = "Living room box".getBytes();
                // The reply goes back to the address and port the broadcast came from.
                box.send(new DatagramPacket(name, name.length, p.getSocketAddress()));
            } catch (Exception ignored) {
                // no broadcast came: the assertions below say so
            } finally {
                // Closing in finally frees port 60000 on every path.
                box.close();
            }
        });
        responder.start();

        StandIn.launch(StandIn.REGISTERED, RemoteActivity.class.getName());
        StandIn.click("btnStartDiscovery");
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) StandIn.settle(200);
        // The join is bounded by the same 10 s as the socket timeout.
        responder.join(10000);
        // The screen's broadcast payload, compared exactly.
        assertEquals("bla", heard[0]);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the replies dialog", shown);
        // The dialog lists each reply followed by a newline.
        assertEquals("Living room box\n", String.valueOf(shadowOf(shown).getMessage()));
    }

    private static void waitAndClick(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !StandIn.texts().contains(text); i++) StandIn.settle(100);
        StandIn.click(text);
    }

    /** The page the SDK's feed dialog opened (Robolectric's WebView loads nothing). */
    private static Uri feedDialogUrl() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("feed dialog shown: " + d, d instanceof WebDialog && d.isShowing());
        // The WebView loads nothing, so its last URL is the one the SDK asked for.
        return Uri.parse(shadowOf(webView(d.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first: returns the first WebView found, or null when there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** The seed customer anna on the registered device, as the share templates list it. */
    private static String customer() {
        // The parameters must be in exactly this order, because the encrypted link is compared as
        // a whole string.
        return "&d=" + StandIn.REGISTERED + "&u=anna&p=anna123&s=vipnet&l=" + cCustomer.getInstance().getLanguageExternalId()
                + "&c=" + cCustomer.getInstance().getReferenceID()
                + "&sp=" + ((AppGlobalVariables) RuntimeEnvironment.getApplication()).getCurrentStreamUrl();
    }

    /** The operator's website with the data encrypted under the operator's key (seed OTTURLAesKey, first 16 bytes). */
    private static String shareLink(String data) throws Exception {
        // The 18 bytes of the string are cut to 16, which gives an AES-128 key.
        byte[] key = Arrays.copyOf("operator-share-key".getBytes("UTF-8"), 16);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The same 16 bytes serve as both key and IV, so one input always gives one ciphertext.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // Base64.DEFAULT wraps lines and ends with a newline, which URLEncoder then encodes as
        // %0A.
        String d = Base64.encodeToString(aes.doFinal(data.getBytes("UTF-8")), Base64.DEFAULT);
        return StandIn.server.baseUrl() + "/web/social?s=T&e=2&d=" + URLEncoder.encode(d, "UTF-8");
    }
}
