package me.numeros.numeroslib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, where AsyncTask results and posted retries land, until a condition holds.
 */
public final class Await {
    /**
     * Checks the condition every 10 ms for up to 10 seconds. Between checks it idles the
     * Robolectric main looper, so queued onPostExecute callbacks can set what the condition reads.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
