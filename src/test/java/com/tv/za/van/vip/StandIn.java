package com.tv.za.van.vip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import ottserver.OttServer;

/** Test support: the stand-in server (stubs/ottserver) in this process, and the app pointed at it. */
public final class StandIn {
    /** Seed devices: registered to a customer with profiles, and known but not registered. */
    public static final String REGISTERED = "11111111-1111-4111-8111-111111111111";
    public static final String UNREGISTERED = "99999999-9999-4999-8999-999999999999";

    public static OttServer server;

    private StandIn() {
    }

    /** From @BeforeClass: before the application starts, so that AppState reads the endpoint setting. */
    public static void startServer() throws IOException {
        server = OttServer.start(0);
        System.setProperty("ott.endpoint", server.endpointUrl());
    }

    public static void stopServer() {
        server.stop();
    }

    /** The device serial the app sends, saved where the app saves it; AppState then reads it again. */
    public static void useSerial(String serial) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        while (AppState.getDeviceId() == null && System.currentTimeMillis() < end) {
            settle(50);           // the first start asks the server for an id: let it finish
        }
        DisplayHelpers.saveUuid(app, serial);
        AppState.init(app);
    }

    /** Lets real background threads run and the (paused) main looper catch up. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(Math.min(50, Math.max(0, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
