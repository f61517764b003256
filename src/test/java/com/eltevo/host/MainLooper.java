package com.eltevo.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's worker threads work, as the tests wait for them. */
public class MainLooper {

    /** Idles the main looper until done holds or millis have passed; says whether done holds. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(5);
        }
    }

    /** The next activity that context started, once it has (null if it hasn't within millis). */
    public static Intent nextStarted(ContextWrapper context, long millis) throws InterruptedException {
        idleUntil(() -> shadowOf(context).peekNextStartedActivity() != null, millis);
        return shadowOf(context).getNextStartedActivity();
    }
}
