package com.tv.za.van.vip;


import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a launcher would (Robolectric is the Android host here), against the
 * stand-in server (stubs/ottserver) on 127.0.0.1, and writes a PNG screenshot and a text dump of
 * the visible views after each step of a small script of user actions. The device is on a Wi-Fi
 * network of this machine ({@link StandIn#onWifi}) and its user is signed in to Facebook
 * ({@link StandIn#signedInToFacebook}), as on a phone with a Facebook account.
 *
 * <p>Not picked up by a plain {@code mvn test} (the name does not match Surefire's
 * default includes); run it with
 * <pre>
 *   mvn -q test -Dtest=LaunchApp
 *   mvn -q test -Dtest=LaunchApp -Dapp.script='type:name_input:Robo; click:greet_button; shot'
 * </pre>
 * System properties (all optional):
 * <ul>
 *   <li>{@code app.serial}     the device serial, default the seed's registered device
 *       ({@link StandIn#REGISTERED}); {@link StandIn#UNREGISTERED} or any other is a new device</li>
 *   <li>{@code app.activity}   activity class to start instead of the manifest's launcher activity</li>
 *   <li>{@code app.qualifiers} Robolectric device qualifiers, default {@code w360dp-h640dp-xhdpi}</li>
 *   <li>{@code app.out}        output directory, default {@code target/app-run}</li>
 *   <li>{@code app.script}     steps separated by ';' :
 *       {@code type:<id>:<text>}, {@code click:<id or visible text, in an open dialog first>}, {@code tap:<x>,<y>},
 *       {@code key:<KEYCODE name, e.g. ENTER>}, {@code back}, {@code wait:<ms>}, {@code shot[:<name>]}</li>
 *   <li>{@code app.follow}     a file to poll for more steps (one per line) until a line {@code quit}
 *       or {@code app.follow.idle.ms} (default 120000) without new lines</li>
 * </ul>
 * Each step ends with the screens the app started or finished (and their results) handed on.
 * Each {@code shot} (and the launch and the end) writes NN-name.png (all windows,
 * i.e. dialogs too) and NN-name.txt (view tree of the screen, then of each open dialog).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * Alternative entry point without Surefire, e.g.
     * {@code java -cp target/test-classes:target/classes:$(cat target/test-classpath.txt) com.tv.za.van.vip.LaunchApp}.
     */
    public static void main(String[] args) {
        // Only sets a default: a value given on the command line is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        org.junit.runner.Result r = org.junit.runner.JUnitCore.runClasses(LaunchApp.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit code is 0 only when the run passed, so scripts can test it.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private File outDir;
    private int shotNo;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stopServer();
    }

    @Test
    public void launch() throws Exception {
        outDir = new File(System.getProperty("app.out", "target/app-run"));
        outDir.mkdirs();
        // Only NN-name files of earlier runs are removed, so this run's numbering starts clean at
        // 00 and other files are left alone.
        File[] old = outDir.listFiles((d, n) -> n.matches("\\d\\d-.*\\.(png|txt)"));
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        // Set before the launch so that the first screen is laid out for this size and density.
        RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers", "w360dp-h640dp-xhdpi"));
        String activity = System.getProperty("app.activity", "");
        log("starting " + (activity.isEmpty() ? "the launcher activity" : activity));
        // Both are set before the launch so the app sees them from its first screen on.
        StandIn.onWifi();
        StandIn.signedInToFacebook();
        StandIn.launch(System.getProperty("app.serial", StandIn.REGISTERED), activity.isEmpty() ? null : activity);
        shot("launch");

        String script = System.getProperty("app.script", "");
        // An empty script gives one empty step, which run skips.
        for (String step : script.split(";")) {
            run(step.trim());
        }
        String follow = System.getProperty("app.follow", "");
        if (!follow.isEmpty()) {
            follow(new File(follow), Long.getLong("app.follow.idle.ms", 120000L));
        }
        shot("end");
    }

    // ---------------------------------------------------------------- steps

    private void run(String step) throws Exception {
        if (step.isEmpty()) {
            return;
        }
        log("step: " + step);
        // Split into at most three parts so typed text may hold colons, e.g. "type:name_input:a:b"
        // types "a:b".
        String[] p = step.split(":", 3);
        switch (p[0]) {
            case "type":
                // "type:<id>" with no text types an empty string.
                StandIn.type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "click":
                StandIn.click(p[1]);
                break;
            case "tap": {
                // The coordinates come as "x,y", e.g. "120,300", in the screen's pixels.
                String[] xy = p[1].split(",");
                tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            }
            case "key": {
                // Prefixed, so "ENTER" becomes KEYCODE_ENTER. An unknown name gives
                // KEYCODE_UNKNOWN instead of throwing.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + p[1]);
                // A down followed by an up, as one key press.
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "back":
                StandIn.back();
                break;
            case "wait":
                StandIn.settle(Long.parseLong(p[1]));
                break;
            case "shot":
                StandIn.settleScreens(50);
                shot(p.length > 1 ? p[1] : "shot");
                // Returns here to skip the 300 ms settle below; the shot has already settled for
                // 50 ms.
                return;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        StandIn.settleScreens(300);
    }

    private void follow(File commands, long idleLimitMs) throws Exception {
        log("following " + commands.getAbsolutePath() + " (append steps, one per line; 'quit' ends)");
        int done = 0;
        long lastChange = System.currentTimeMillis();
        // The idle limit counts from the last time new lines appeared, not from the start.
        while (System.currentTimeMillis() - lastChange < idleLimitMs) {
            List<String> lines = commands.exists()
                    ? Files.readAllLines(commands.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
            if (lines.size() > done) {
                // Only lines past those already run are read. A file that shrinks is not read
                // again until it grows past the old count.
                for (String line : lines.subList(done, lines.size())) {
                    if (line.trim().equals("quit")) {
                        return;
                    }
                    run(line.trim());
                    if (!line.trim().startsWith("shot")) {
                        // Named after the step's verb, e.g. "click:btnSave" gives
                        // "NN-after-click".
                        shot("after-" + line.trim().split(":")[0]);
                    }
                }
                done = lines.size();
                lastChange = System.currentTimeMillis();
            }
            StandIn.settle(200);
        }
    }

    private static void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events are at the same point, with the up 50 ms after the down, so it is a tap
        // rather than a long press.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void shot(String name) throws Exception {
        Activity a = StandIn.current();
        // %02d gives e.g. "03-launch". From shot 100 on the number has three digits, which the
        // two-digit clean-up pattern does not match.
        String base = String.format("%02d-%s", shotNo++, name);
        File png = new File(outDir, base + ".png");
        File txt = new File(outDir, base + ".txt");
        ScreenCapture.screen(a, png);
        ScreenCapture.writeDump(a, txt);
        log("screenshot " + png.getPath() + "\n" + ScreenCapture.dump(a));
    }

    private static void log(String s) {
        System.out.println("[LaunchApp] " + s);
    }
}
