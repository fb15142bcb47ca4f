package com.alvavex.svenbenny;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for work on other threads while the main looper delivers what they post. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier done) {
        // A 30 s deadline; on timeout, the assert below fails the test with its message.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("not done within 30 s", System.currentTimeMillis() < end);
            idleBriefly();
        }
    }

    /** Waits while the clock runs on, for work the app schedules with a delay (the progress poll). */
    public static void untilTicking(BooleanSupplier done) {
        until(() -> {
            // Each round moves the paused clock on by 100 ms, so a poll delayed by 1 s comes due
            // after 10 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Lets work go on for a while, so that a check can see that nothing more came. */
    public static void settle() {
        // Always runs the full 300 ms, even when there is nothing to deliver.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            idleBriefly();
        }
    }

    private static void idleBriefly() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The short sleep gives worker threads time to post before the next idle.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
