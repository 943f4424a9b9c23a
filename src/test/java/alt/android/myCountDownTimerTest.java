/*
 * Tests myCountDownTimer on Robolectric's main looper, whose clock moves only when a test calls
 * idle or idleFor, so every tick and finish arrives at a time the test picks. A Recorder subclass
 * logs each onTick value and counts onFinish calls, and its hook lets a test pause or cancel from
 * inside a tick. The tests cover regular ticks, pause and resume keeping the time left, pause and
 * cancel from inside onTick or from outside, and a zero duration.
 */
package alt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The countdown driven by the main looper: ticks, pause/resume, cancel and finish. */
@RunWith(RobolectricTestRunner.class)
public class myCountDownTimerTest {

    /** Records its callbacks; hooks let a test act from inside onTick. */
    private static class Recorder extends myCountDownTimer {
        /**
         * The millisUntilFinished of each tick, in call order.
         */
        final List<Long> ticks = new ArrayList<>();
        int finishes = 0;
        /**
         * Runs after the tick is recorded, so ticks.size() inside the hook already counts the
         * current tick.
         */
        Runnable onTickHook;

        Recorder(long millis, long interval) {
            super(millis, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ticks.add(millisUntilFinished);
            if (onTickHook != null) onTickHook.run();
        }

        @Override
        public void onFinish() {
            finishes++;
        }
    }

    /**
     * Moves the main looper's clock forward by ms and runs every message that falls due on the
     * way.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs only what is due now and moves no time, so start's first tick shows but no later one.
     */
    private static void idleNow() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ticksEachIntervalThenFinishesOnce() {
        Recorder t = new Recorder(6000, 1000);
        // start returns the timer itself.
        assertTrue(t.start() == t);
        idleNow();
        assertEquals(1, t.ticks.size());
        assertEquals(6000L, (long) t.ticks.get(0));
        idle(10000);
        // 6000, 5000, ... 1000 left, then onFinish: a tick with less than 2000 ms left comes first.
        assertEquals(6, t.ticks.size());
        assertEquals(1000L, (long) t.ticks.get(5));
        assertEquals(1, t.finishes);
        assertFalse(t.isCancelled());
    }

    @Test
    public void pauseAndResumeKeepTheTimeLeft() {
        Recorder t = new Recorder(5000, 1000);
        t.start();
        idle(2500);
        assertEquals(3, t.ticks.size()); // 5000, 4000, 3000
        t.pause();
        t.pause(); // idempotent
        idle(60000);
        assertEquals(3, t.ticks.size());
        assertEquals(0, t.finishes);
        t.resume();
        idleNow();
        // Paused at 2500 left: the first tick after resume reports that time.
        assertEquals(4, t.ticks.size());
        assertEquals(2500L, (long) t.ticks.get(3));
        t.resume(); // not paused: no second tick chain
        idle(1000);
        assertEquals(5, t.ticks.size());
        // The looper moved 1000 ms past the 2500 left at resume, so 1500 is left.
        assertEquals(1500L, (long) t.ticks.get(4));
        idle(5000);
        assertEquals(6, t.ticks.size()); // 500
        assertEquals(1, t.finishes);
    }

    @Test
    public void pauseFromInsideOnTickSticks() {
        // At 6000 ms and a 50 ms interval the timer would give many ticks in 10 s, so a count that
        // stays at 3 shows the pause held.
        final Recorder t = new Recorder(6000, 50);
        t.onTickHook = () -> {
            if (t.ticks.size() == 3) t.pause();
        };
        t.start();
        idle(10000);
        assertEquals(3, t.ticks.size());
        assertEquals(0, t.finishes);
        t.onTickHook = null;
        t.resume();
        idle(10000);
        // With the hook cleared, the time left runs out after resume.
        assertEquals(1, t.finishes);
    }

    @Test
    public void cancelFromInsideOnTickStopsEverything() {
        final Recorder t = new Recorder(6000, 1000);
        t.onTickHook = () -> {
            if (t.ticks.size() == 2) t.cancel();
        };
        t.start();
        idle(20000);
        assertEquals(2, t.ticks.size());
        assertEquals(0, t.finishes);
        assertTrue(t.isCancelled());
        t.cancel(); // idempotent
        t.resume(); // a cancelled timer stays cancelled
        idle(20000);
        assertEquals(2, t.ticks.size());
        assertEquals(0, t.finishes);
        assertTrue(t.isCancelled());
    }

    @Test
    public void cancelWhilePausedAndFromOutside() {
        Recorder t = new Recorder(3000, 1000);
        t.start();
        // At 500 ms only the first tick from start has come, so a count of 1 later shows that
        // nothing ran after the cancel.
        idle(500);
        t.pause();
        t.cancel();
        t.resume();
        idle(10000);
        assertEquals(1, t.ticks.size());
        assertEquals(0, t.finishes);
    }

    @Test
    public void zeroDurationCallsOnFinish() {
        Recorder t = new Recorder(0, 1000);
        assertTrue(t.start() == t);
        idleNow();
        assertEquals(0, t.ticks.size());
        assertEquals(1, t.finishes);
        // More time gives no second onFinish.
        idle(5000);
        assertEquals(1, t.finishes);
    }
}
