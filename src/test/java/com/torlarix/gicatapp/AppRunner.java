/*
 * Starts the app under Robolectric the way a fresh process would. reset clears the cached
 * singletons and sets the endpoint property, launch builds and sets up the launcher activity, and
 * waitUntil drives the main looper until a condition holds. reset must come before launch so the
 * recreated client gets the new endpoint. homeShown is the usual condition for the first screen
 * being ready.
 */
package com.torlarix.gicatapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.torlarix.gicatapp.client.TorlarixClient;
import com.torlarix.gicatapp.ui.HomeFragment;
import com.torlarix.gicatapp.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does and waits for it under Robolectric, whose main looper only
 * runs when idled.
 */
public class AppRunner {

    /**
     * The client, Picasso and the local broadcasts are process-wide singletons: each start gets new
     * ones, as in a new process, with the client pointed at the given endpoint.
     */
    public static void reset(String endpoint) throws Exception {
        // Set before the client is recreated, because TorlarixClient.get builds the next instance
        // after the field is cleared below.
        System.setProperty("torlarix.endpoint", endpoint);
        // Each field is a static holding a singleton; setting it to null through reflection makes
        // the next getter create a fresh one.
        for (Field field : new Field[] {TorlarixClient.class.getDeclaredField("sInstance"),
                Utils.class.getDeclaredField("sPicasso"), LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The manifest's launcher activity, started with the launcher's intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name is read from the launch intent, so the test starts whatever activity the
        // manifest launches; the cast takes it that this is MainActivity.
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and becoming visible before
        // returning the controller.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds. Its clock moves on
     * with real time, so delayed work (Picasso batches its results) comes due.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline of ten seconds of wall-clock time from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper clock 20 ms forward and runs what comes due, then checks; the real
            // sleep below lets background threads such as network calls progress between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static boolean homeShown(MainActivity activity) {
        Fragment content = activity.getSupportFragmentManager().findFragmentByTag("contentFragment");
        // The fragment must be resumed as well as of the right type, so a HomeFragment that is
        // still being attached does not count.
        return content instanceof HomeFragment && content.isResumed();
    }
}
