package com.tv.za.van.vip;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests: the stand-in server for the class; the screens closed after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One server for the whole class, so the tests of a subclass share its data; DevicesTest
     * relies on that.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stopServer();
    }

    @After
    public void closeScreens() {
        StandIn.closeAll();
    }
}
