/*
 * Before each new poll, the looper runs its due tasks and the thread sleeps 20 ms, so 750 rounds
 * give about fifteen seconds. A condition that is already true returns at once, and a timeout
 * fails by assertion.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Runs the main looper's due tasks until the condition holds, for fifteen seconds at most. */
public final class Await {
    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 750 && !met; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }
}
