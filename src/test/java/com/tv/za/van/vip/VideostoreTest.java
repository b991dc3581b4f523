package com.tv.za.van.vip;

import android.widget.GridView;

import it.sephiroth.android.library.widget.HListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideostoreTest {
    @BeforeClass public static void server() throws Exception { StandIn.startServer(); }
    @AfterClass public static void stop() { StandIn.stopServer(); }

    static void dlg(String tag) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            StringBuilder sb = new StringBuilder();
            collect(d.getWindow().getDecorView(), sb);
            System.out.println(tag + " DIALOG " + sb);
        }
    }
    static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append("|");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    @Test public void explore() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        StandIn.settle(2000);
        HListView row = (HListView) StandIn.find("lvScreens");
        for (int p = 0; p < row.getCount(); p++) {
            row.setSelectionFromLeft(p, 0);
            StandIn.settle(100);
            try { StandIn.find("VIDEOSTORE"); } catch (IllegalArgumentException notShown) { continue; }
            android.view.View v = StandIn.find("VIDEOSTORE");
            while (!(v.getParent() instanceof HListView)) v = (android.view.View) v.getParent();
            System.out.println("EX0 first " + row.getFirstVisiblePosition() + " idx " + row.indexOfChild(v) + " item " + row.getItemAtPosition(row.getFirstVisiblePosition() + row.indexOfChild(v)) + " hasL " + v.hasOnClickListeners());
            v.performClick();
            System.out.println("EX0 started " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            break;
        }
        StandIn.settle(2000);
        StandIn.settle(10);
        System.out.println("EX1 toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("EX1 " + StandIn.current() + "\n" + StandIn.texts());
        GridView g = (GridView) StandIn.find("gvVOD_xlarge");
        System.out.println("EX1 count " + g.getCount() + " children " + g.getChildCount());
        StandIn.click("MOVIES");
        StandIn.settle(2000);
        System.out.println("EX2 " + StandIn.current() + "\n" + StandIn.texts());
        StandIn.click("GLASS CITY");
        StandIn.settle(2000);
        dlg("EX3");
        System.out.println("EX3 " + StandIn.current() + "\n" + StandIn.texts());
        StandIn.back();
        System.out.println("EX4 " + StandIn.current() + "\n" + StandIn.texts());
        StandIn.click("DRAMA");
        StandIn.settle(2000);
        System.out.println("EX5 " + StandIn.current() + "\n" + StandIn.texts());
        StandIn.click("THE LONG ROAD");
        StandIn.settle(2000);
        dlg("EX6");
        System.out.println("EX6 " + StandIn.current() + "\n" + StandIn.texts());
    }
}
