package com.tv.za.van.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ottserver.OttServer;

/**
 * Test support: the stand-in server (stubs/ottserver) in this process, the app pointed at it, and
 * a small driver that starts the launcher and follows the screens the app opens, as a user sees
 * them (a back stack of activities; results handed back; Home is singleTask).
 */
public final class StandIn {
    /** Seed devices: registered to a customer with profiles, and known but not registered. */
    public static final String REGISTERED = "11111111-1111-4111-8111-111111111111";
    public static final String UNREGISTERED = "99999999-9999-4999-8999-999999999999";

    public static OttServer server;
    /**
     * The activity stack and the intents that started each activity are kept index for index;
     * every push, pop and clear updates both.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<Intent> startIntents = new ArrayList<>();

    private StandIn() {
    }

    /** From @BeforeClass: before the application starts, so that AppState reads the endpoint setting. */
    public static void startServer() throws IOException {
        // Port 0 takes any free port; the endpoint properties below are built from it.
        server = OttServer.start(0);
        System.setProperty("ott.endpoint", server.endpointUrl());
        System.setProperty("vcas.server", "127.0.0.1");
        System.setProperty("share.website", server.baseUrl() + "/web/social");
    }

    /** The device is on a Wi-Fi network of this machine: 127.0.0.1 with a /32 mask, so its broadcast goes to 127.0.0.1. */
    public static void onWifi() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;                    // 127.0.0.1, the low byte first as Android gives it
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** As if the user had signed in to Facebook on the phone before: an open session from a token, no network. */
    public static void signedInToFacebook() {
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), AccessToken.createFromExistingAccessToken(
                "token", new Date(System.currentTimeMillis() + 3600000L), new Date(), AccessTokenSource.WEB_VIEW, null), null);
    }

    public static void stopServer() {
        server.stop();
    }

    /** The device serial the app sends, saved where the app saves it; AppState then reads it again. */
    public static void useSerial(String serial) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for AppState's id to match the saved one, so the save below is not
        // overwritten by a first start that is still running.
        while ((AppState.getDeviceId() == null || !AppState.getDeviceId().equals(
                app.getSharedPreferences("uuidSerial", 0).getString("uuidSerial", null))) && System.currentTimeMillis() < end) {
            settle(50);           // the first start asks the server for an id: let it finish (and save it)
        }
        DisplayHelpers.saveUuid(app, serial);
        // AppState is read again so that it picks up the serial saved just above.
        AppState.init(app);
    }

    /** Starts the manifest's launcher activity (or {@code activity}) for this device and lets it load. */
    public static Activity launch(String serial, String activity) throws Exception {
        useSerial(serial);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        if (activity != null) {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(context, activity);
        } else {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo ri = context.getPackageManager().resolveActivity(main, 0);
            // Started as a launcher would start it, in a new task.
            intent = main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        stack.clear();
        startIntents.clear();
        // Empties Robolectric's queue of started activities, so current() does not push screens an
        // earlier test started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget starts of earlier tests
        }
        push(intent);
        settle(1000);
        return current();
    }

    /** From @After: the screens of this test close (their timers and threads stop), as when the app is left. */
    public static void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            (i == stack.size() - 1 ? c.pause().stop() : c).destroy();
        }
        stack.clear();
        startIntents.clear();
    }

    /** The activity the user sees now: follows the app's starts, finishes and results. */
    public static Activity current() {
        // After 50 rounds of starts or finishes it throws, instead of looping forever.
        for (int guard = 0; guard < 50; guard++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                push(next);
                continue;
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // The bottom screen is never popped, even while finishing; it is returned as it is.
            if (top.get().isFinishing() && stack.size() > 1) {
                pop();
                continue;
            }
            return top.get();
        }
        throw new IllegalStateException("the app keeps starting screens");
    }

    private static void push(Intent intent) {
        String cls = intent.getComponent().getClassName();
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // Acts as singleTask: a Home start without CLEAR_TASK closes every screen above the
        // existing Home and hands it the intent. When no Home is on the stack, the start is pushed
        // like any other.
        if (!clear && cls.equals(Home.class.getName())) {      // singleTask: back to the one Home
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get() instanceof Home) {
                    while (stack.size() > i + 1) {
                        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                        startIntents.remove(startIntents.size() - 1);
                        c.pause().stop().destroy();
                    }
                    // The intent is delivered first, then Home restarts, starts and resumes.
                    stack.get(i).newIntent(intent).restart().start().resume();
                    return;
                }
            }
        }
        if (clear) {
            // CLEAR_TASK destroys every screen, the top one first.
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).pause().stop().destroy();
            }
            stack.clear();
            startIntents.clear();
        } else if (!stack.isEmpty()) {
            // The screen it covers is stopped, not destroyed, so back can return to it.
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            // setup() takes the new activity through create, start and resume.
            stack.add(Robolectric.buildActivity(c, intent).setup());
            startIntents.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        // The starting intent is what receiveResult matches against the parent's
        // startActivityForResult.
        Intent started = startIntents.remove(startIntents.size() - 1);
        ShadowActivity child = shadowOf(done.get());
        done.pause().stop().destroy();
        ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
        parent.restart().start();        // as Android orders it: the result after onStart, before onResume
        try {
            shadowOf(parent.get()).receiveResult(started, child.getResultCode(), child.getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity: no result to hand back
        }
        parent.resume();
    }

    /** Back as the user presses it. */
    public static void back() throws InterruptedException {
        current().onBackPressed();
        settleScreens(500);
    }

    /** Hands on the screens the app started or finished, with their results, and lets the one shown lay out. */
    public static Activity settleScreens(long ms) throws InterruptedException {
        Activity shown = null;
        // Keeps going until the same screen is shown two rounds in a row, for at most 10 rounds.
        for (int i = 0; i < 10 && shown != current(); i++) {
            shown = current();
            settle(ms);
        }
        return shown;
    }

    /** The dialogs open over the current screen, the top one last. */
    public static List<Dialog> dialogs() {
        Activity a = current();
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps context wrappers to find the owning activity; dialogs of other screens, and
            // duplicates, are left out.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == a && !open.contains(d)) {
                open.add(d);
            }
        }
        return open;
    }

    /** Clicks the view with this id name, or the shown text view with this text (exact, then part). */
    public static void click(String idOrText) throws InterruptedException {
        View v = find(idOrText);
        // Takes focus first, as a touch would.
        if (v.isFocusableInTouchMode()) {
            v.requestFocus();
        }
        View row = v;                    // inside a list row: the list's item click, as a tap gives it
        // Climbs to the direct child of the nearest list of either AdapterView kind.
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)
                && !(row.getParent() instanceof it.sephiroth.android.library.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        // The list's item click is used only when the view has no click listener of its own.
        if (!v.hasOnClickListeners() && row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else if (!v.hasOnClickListeners() && row.getParent() instanceof it.sephiroth.android.library.widget.AdapterView) {
            row.performClick();          // the row's own click: the list gives its position and the adapter's id
        } else {
            v.performClick();
        }
        settle(500);
    }

    public static void type(String id, String text) {
        View v = find(id);
        // Focus comes before setText, as when a user types into the field. A view that is not a
        // TextView fails the cast.
        v.requestFocus();
        ((TextView) v).setText(text);
    }

    /** The view with this id name or shown text (exact, then part): in the open dialogs, the top one first, then the screen. */
    public static View find(String idOrText) {
        Activity a = current();
        List<View> windows = new ArrayList<>();
        for (Dialog d : dialogs()) {
            // Inserting each dialog at 0 reverses the list from dialogs(), so the top dialog is
            // searched first.
            windows.add(0, d.getWindow().getDecorView());
        }
        windows.add(a.getWindow().getDecorView());
        // getIdentifier gives 0 when no id has this name; the id pass then finds nothing.
        int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
        View v = null;
        // Pass 0 matches by id, pass 1 by exact text ignoring case, pass 2 by part of the text.
        // Each pass covers every window before the next pass starts, so an exact match on the
        // screen wins over a partial match in a dialog.
        for (int pass = 0; pass < 3 && v == null; pass++) {
            for (int w = 0; w < windows.size() && v == null; w++) {
                v = pass == 0 ? (id != 0 ? windows.get(w).findViewById(id) : null) : findByText(windows.get(w), idOrText, pass == 1);
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("no view with id or text '" + idOrText + "' in "
                    + a.getClass().getSimpleName());
        }
        return v;
    }

    /** The shown text of the current screen, one view a line. */
    public static String texts() {
        StringBuilder sb = new StringBuilder();
        collect(current().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Appends the text of the visible views under {@code v}, one a line. */
    static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped along with everything under it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Each text view, buttons and edit fields included, adds its own line; tests match
            // "label\nvalue" on this.
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static View findByText(View v, String text, boolean exact) {
        // isShown() also requires every ancestor to be visible.
        if (v instanceof TextView && v.isShown()) {
            String t = ((TextView) v).getText().toString();
            // Compared ignoring case; the partial match lower-cases both strings in the default
            // locale.
            if (exact ? text.equalsIgnoreCase(t) : t.toLowerCase().contains(text.toLowerCase())) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findByText(g.getChildAt(i), text, exact);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Waits up to 10 s for this screen to be the one shown, and returns it. */
    public static <T extends Activity> T waitFor(Class<T> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isInstance(current()); i++) {
            settle(100);
        }
        // Checks the exact class, so a subclass passes the wait but fails here.
        assertEquals(screen, current().getClass());
        return screen.cast(current());
    }

    /** Waits up to {@code seconds} for the condition; fails with the screen's text. */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        // Multiplied in long, so a large number of seconds does not overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen:\n" + texts());
            settle(100);
        }
    }

    /** Lets real background threads run and the (paused) main looper catch up. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            // Advances the paused looper 50 ms at a time, in step with real sleeps, so that
            // main-thread timers keep pace with background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Never sleeps a negative time; the loop runs at least once, even for 0 ms.
            Thread.sleep(Math.min(50, Math.max(0, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end);
        // Finally runs whatever is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
