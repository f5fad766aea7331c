/*
 * Drives Robolectric's main looper in tests, running its queued tasks again and again until a
 * given condition holds or about ten seconds have passed.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Loopers {

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after each idle, so tasks already queued run first; on
            // timeout the method just returns without failing, and the caller must check the
            // condition itself.
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
