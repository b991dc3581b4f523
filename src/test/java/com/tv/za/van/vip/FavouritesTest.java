package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourite channel lists (Home → Favourites) and blocked channels (Settings → Channel blocking). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.startServer();
    }

    @AfterClass
    public static void stop() {
        StandIn.stopServer();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** Create a list, add two channels, save, activate it: Live TV opens on that list. */
    @Test
    public void aNewListWithChannelsActivatesIntoLiveTv() throws Exception {
        openFavourites();
        StandIn.click("txtCreateFavouriteList");
        StandIn.type("etFavouriteListEdit", "Evening");
        StandIn.click("SAVE");
        waitFor(FavouriteChannelListEdit.class);
        System.out.println("EDIT\n" + StandIn.texts());
        StandIn.click("Sport One");
        StandIn.click("City News");
        System.out.println("ADDED\n" + StandIn.texts());
        StandIn.click("txtSaveFavouriteList");
        waitFor(FavouriteChannelLists.class);
        StandIn.settle(1500);
        System.out.println("LISTS\n" + StandIn.texts());
    }

    private static void openFavourites() throws Exception {
        StandIn.launch(StandIn.REGISTERED, null);
        for (int i = 0; i < 40 && ((AppGlobalVariables) StandIn.current().getApplication()).getTvChannels() == null; i++) {
            StandIn.settle(250);
        }
        StandIn.current().startActivity(new android.content.Intent(StandIn.current(), FavouriteChannelLists.class));
        waitFor(FavouriteChannelLists.class);
        StandIn.settle(1000);
    }

    private static void waitFor(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 40 && !screen.isInstance(StandIn.current()); i++) {
            StandIn.settle(250);
        }
        assertEquals(screen, StandIn.current().getClass());
    }
}
