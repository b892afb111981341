/*
 * Checks Throttle's cycle counting and TimedToggle's expiry using real sleeps a little longer than
 * each interval.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Throttle and TimedToggle on short intervals. */
public class TimingTest {

    /**
     * Turns an interruption into an unchecked exception so the tests need no throws clause.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aThrottleStopsAfterItsCycles() {
        Throttle t = new Throttle(1, 30);
        assertFalse(t.isRunning());
        t.begin(2);
        assertTrue(t.isRunning());
        assertEquals(0, t.tick());
        int ticks = 0;
        // The ticks < 100 guard ends the loop even if the throttle never stops.
        while (t.isRunning() && ticks < 100) {
            sleep(35);
            t.tick();
            ticks++;
        }
        assertFalse(t.isRunning());
        // two cycles of two counted intervals each
        assertEquals(4, ticks);
    }

    @Test
    public void aThrottleWithANegativeLimitKeepsRunning() {
        Throttle t = new Throttle(1, 5);
        t.begin(-1);
        for (int i = 0; i < 6; i++) {
            sleep(7);
            t.tick();
        }
        assertTrue(t.isRunning());
    }

    @Test
    public void aTimedToggleFlipsOnceWhenItsTimeIsUp() {
        TimedToggle t = new TimedToggle(false);
        // After 100 ms the toggle falls back to false and stays there; with a duration of 0 it
        // stays true.
        t.activate(true, 100);
        assertTrue(t.isActive());
        sleep(150);
        assertFalse(t.isActive());
        sleep(5);
        assertFalse(t.isActive());
        t.activate(true, 0);
        sleep(10);
        assertTrue(t.isActive());
    }
}
