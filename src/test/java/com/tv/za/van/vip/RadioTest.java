/*
 * Checks the Radio screen reached from Home. The first channel and a chosen channel must play, an
 * ongoing notification must be posted while the app is in the background and cancelled on return,
 * and the side list must hide after idle time and come back on a tap. The helpers poll the UI in
 * settle steps. playing() reads Radio's private playerView field through reflection to compare the
 * player's state and current item id, so each check depends on the screen shown at that moment.
 */
package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.player.BasePlayer;

import com.valbenor.android.vip.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class RadioTest extends AppTest {
    /** Home → Radio: the first channel plays; leaving the app while it plays posts the notification. */
    @Test
    public void aChannelPlaysAndLeavingPostsTheNotification() throws Exception {
        Activity radio = openRadio();
        String texts = StandIn.texts();
        // A channel tile renders its number and name on separate lines, so each is searched for as
        // number, newline, name.
        assertTrue(texts, texts.contains("01\nRadio One") && texts.contains("02\nJazz Radio"));
        assertTrue("spinner hides once it plays", waitHidden("loadingBar"));
        assertNotNull("the logo shows as background", ((ImageView) StandIn.find("ivVideoPlaceholderLogo")).getDrawable());

        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause then stop is the lifecycle order the platform uses when the user leaves for the
        // home screen.
        system.callActivityOnPause(radio);             // the device's home key
        system.callActivityOnStop(radio);
        // The notification is looked up by id 101. It must be on the radio channel, show the
        // channel name, carry the ongoing flag and open Radio through its content intent.
        Notification n = notifications().getNotification(101);
        assertNotNull("ongoing notification while the radio plays", n);
        assertEquals("com.tv.za.van.NOTIFICATION_RADIO", n.getChannelId());
        assertEquals("Radio One", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent reopen = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(Radio.class.getName(), reopen.getComponent().getClassName());

        // Restart, start, resume is the lifecycle order for coming back to a stopped activity.
        system.callActivityOnRestart(radio);            // back through the notification
        system.callActivityOnStart(radio);
        system.callActivityOnResume(radio);
        assertNull("cancelled when Radio is back", notifications().getNotification(101));
    }

    /** Choosing another channel plays it; the side list hides 7 s after the last touch and a tap brings it back. */
    @Test
    public void anotherChannelPlaysAndTheListHidesAndComesBack() throws Exception {
        openRadio();
        assertTrue(waitPlaying("rd1"));
        StandIn.click("Jazz Radio");
        assertTrue("the chosen channel plays", waitPlaying("rd2"));
        // The active-channel indicator is found in the parent row of the chosen channel's text
        // view.
        View mark = ((View) StandIn.find("Jazz Radio").getParent()).findViewById(R.id.llActiveChannelIndicator);
        assertTrue("and is marked", mark.isShown() && mark.getBackground() != null);
        // Index 1 is the second channel, counting from 0.
        assertEquals(1, ((AppGlobalVariables) RuntimeEnvironment.getApplication()).getCategoryIndex());
        assertEquals(View.VISIBLE, StandIn.find("lvRadio").getVisibility());

        // Idling the main looper for 8 s runs the 7 s delayed hide with a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("hidden after 7 s", View.INVISIBLE, StandIn.find("lvRadio").getVisibility());
        assertEquals(View.INVISIBLE, StandIn.find("header").getVisibility());
        StandIn.click("rlVideoPlaceholder");          // a tap on the picture
        assertEquals(View.VISIBLE, StandIn.find("lvRadio").getVisibility());
        assertEquals(View.VISIBLE, StandIn.find("header").getVisibility());
    }

    private static boolean waitPlaying(String id) throws Exception {
        // Polls at most 60 times with 100 ms each, and returns the final check, so a timeout gives
        // false instead of failing here.
        for (int i = 0; i < 60 && !(playing(id)); i++) {
            StandIn.settle(100);
        }
        return playing(id);
    }

    private static boolean playing(String id) throws Exception {
        // Reflection on the private field; renaming it makes this throw NoSuchFieldException.
        Field f = Radio.class.getDeclaredField("playerView");
        f.setAccessible(true);
        BasePlayer player = (BasePlayer) f.get(StandIn.current());
        // Both conditions must hold: the state string is "PLAYING" and the current item's id
        // equals the expected one.
        return "PLAYING".equals(player.getState()) && id.equals(player.getCurrentItem().getId());
    }

    private static Activity openRadio() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        StandIn.click("RADIO");                // a tap while channels still load is queued by Home
        // Polls at most 40 times with 250 ms each, about 10 s, for Radio to become the current
        // activity.
        for (int i = 0; i < 40 && !(StandIn.current() instanceof Radio); i++) {
            StandIn.settle(250);
        }
        assertTrue(StandIn.current() instanceof Radio);
        return StandIn.current();
    }

    private static boolean waitHidden(String id) throws InterruptedException {
        // Returns true for INVISIBLE as well as GONE, since any state other than VISIBLE counts as
        // hidden.
        for (int i = 0; i < 60 && StandIn.find(id).getVisibility() == View.VISIBLE; i++) {
            StandIn.settle(100);
        }
        return StandIn.find(id).getVisibility() != View.VISIBLE;
    }

    private static ShadowNotificationManager notifications() {
        // A shadow of the system NotificationManager exposes the notifications posted so far by
        // id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
