package com.tv.za.van.vip;

import android.widget.GridView;
import android.widget.TextView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyContentExpTest {
    @BeforeClass public static void server() throws Exception { StandIn.startServer(); }
    @AfterClass public static void stop() { StandIn.stopServer(); }

    static String tiles(GridView g) {
        StringBuilder sb = new StringBuilder("children=" + g.getChildCount() + " winvis=" + g.getWindowVisibility() + " shown=" + g.isShown() + " layoutReq=" + g.isLayoutRequested() + " :");
        for (int i = 0; i < g.getChildCount(); i++) sb.append(((TextView) g.getChildAt(i).findViewById(com.valbenor.android.vip.R.id.txtTitleRecordings)).getText()).append(",");
        return sb.toString();
    }

    @Test public void exp() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        it.sephiroth.android.library.widget.HListView row = (it.sephiroth.android.library.widget.HListView) StandIn.find("lvScreens");
        for (int i = 0; i < row.getCount(); i++) { row.setSelectionFromLeft(i, 0); StandIn.settle(100); try { StandIn.click("RECORDINGS"); break; } catch (IllegalArgumentException e) { } }
        StandIn.settle(2000);
        GridView g = (GridView) StandIn.find("gvRecordings");
        System.out.println("EXP1 " + tiles(g));
        StandIn.click("CITY TALK"); StandIn.settle(1500);
        System.out.println("EXP2 " + StandIn.current());
        StandIn.click("epgDetailsBtnDeleteRecording"); StandIn.settle(1500);
        StandIn.back(); StandIn.settle(1000);
        System.out.println("EXP3 " + StandIn.current() + " " + tiles(g) + " count " + g.getCount());
        g.requestLayout(); StandIn.settle(500);
        System.out.println("EXP4 " + tiles(g));
        g.getRootView().requestLayout(); StandIn.settle(500);
        System.out.println("EXP5 " + tiles(g));
    }
}
