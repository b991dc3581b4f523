package com.tv.za.van.vip;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.startServer();
    }

    @AfterClass
    public static void stop() {
        StandIn.stopServer();
    }

    @Test
    public void probe() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        StandIn.click("btnSearch");
        StandIn.type("actvInputText", "Glass");
        for (int i = 0; i < 100 && !StandIn.texts().contains("Glass City"); i++) StandIn.settle(100);
        StandIn.click("Glass City");
        for (int i = 0; i < 100 && !StandIn.texts().contains("GLASS CITY"); i++) StandIn.settle(100);
        StandIn.click("GLASS CITY");
        StandIn.settle(1000);
        System.out.println("NOW " + StandIn.current());
        android.view.View v = StandIn.find("llShareWrapper");
        System.out.println("listeners " + v.hasOnClickListeners());
        v.performClick();
        System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        try { Class<?> c = Class.forName("com.tv.za.van.vip.ShareDialog");
        android.app.Activity sd = org.robolectric.Robolectric.buildActivity((Class<android.app.Activity>) c, org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        System.out.println("SD finishing " + sd.isFinishing() + " session " + com.facebook.Session.getActiveSession().getState());
        System.out.println("SD next " + org.robolectric.Shadows.shadowOf(sd).peekNextStartedActivityForResult());
        System.out.println("APP next " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
