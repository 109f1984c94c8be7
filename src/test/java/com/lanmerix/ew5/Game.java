package com.lanmerix.ew5;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the game as the launcher does, on a device with the given OpenGL ES
 * version, and watches what the engine stand-in prints.
 */
public class Game {
    private static final List<String> engineLines = Collections.synchronizedList(new ArrayList<String>());
    private static PrintStream console;

    /** The last launch, for the activity's pause and resume. */
    public static ActivityController<ew5Activity> controller;

    public static ew5Activity launch(int glEsVersion) {
        if (console == null) {
            console = System.out;
            System.setOut(new PrintStream(console, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith("engine: ")) {
                        engineLines.add(line);
                    }
                    super.println(line);
                }
            });
        }
        engineLines.clear();
        ew5Activity.mGLView = null;
        if (controller != null) {
            // The last game's minute task would count its play time into this one.
            ReflectionHelpers.<Timer>getField(controller.get(), "mTimer").cancel();
        }

        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        controller = Robolectric.buildActivity(ew5Activity.class).setup();
        return controller.get();
    }

    /** Launches on an OpenGL ES 2 device and waits for the game view. */
    public static ew5Activity launch() {
        ew5Activity activity = launch(0x20000);
        await(() -> ew5Activity.mGLView != null);
        return activity;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper, its clock included, until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static void awaitEngine(String line) {
        await(() -> engineLines.contains(line));
    }

    /** How many lines that start with this text the engine received since the launch. */
    public static int engineCount(String start) {
        int count = 0;
        for (String line : new ArrayList<String>(engineLines)) {
            if (line.startsWith(start)) {
                count++;
            }
        }
        return count;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest dialog and runs what it posts. */
    public static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    public static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
