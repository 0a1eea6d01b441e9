/*
 * Checks that ProgressTicker2 runs its callback once at start and then once every PERIOD_MS on the
 * main looper, that a repeated start restarts the schedule rather than stacking a second one, and
 * that stop ends all further runs.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTickerTest {
    @Test
    public void tickerRunsAtOnceThenEveryPeriodUntilStopped() {
        AtomicInteger runs = new AtomicInteger();
        ProgressTicker2 ticker = new ProgressTicker2(runs::incrementAndGet);

        ticker.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());

        // After the immediate first run, three more periods add three runs: 1 + 3 = 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressTicker2.PERIOD_MS));
        assertEquals(4, runs.get());

        // A second start restarts the cycle instead of adding a second one.
        ticker.start();
        // The restart runs once at once and once more after one period: 4 + 2 = 6. Two schedules
        // would have given more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTicker2.PERIOD_MS));
        assertEquals(6, runs.get());

        ticker.stop();
        // Five periods pass after stop with no runs, so no callback is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * ProgressTicker2.PERIOD_MS));
        assertEquals(6, runs.get());
    }
}
