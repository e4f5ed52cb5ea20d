/*
 * Tests how PlaybackClock handles its range: set positions are clamped into the range, a range
 * with equal start and end bounds positions only from below, and a running position wraps back to
 * the start of the range.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaybackClockTest {

  @Test
  public void aSetPositionStaysInsideTheRange() {
    PlaybackClock clock = new PlaybackClock();
    clock.setRange(100, 300);
    clock.setPosition(50);
    assertEquals(100, clock.getPosition());
    clock.setPosition(400);
    assertEquals(300, clock.getPosition());
    clock.setPosition(250);
    assertEquals(250, clock.getPosition());
  }

  @Test
  public void withoutARangeTheOffsetIsOnlyALowerBound() {
    PlaybackClock clock = new PlaybackClock();
    clock.setRange(100, 100);
    clock.setPosition(50);
    assertEquals(100, clock.getPosition());
    clock.setPosition(5_000);
    assertEquals(5_000, clock.getPosition());
  }

  @Test
  public void aRunningClockAdvancesAndLoopsInsideTheRange() throws InterruptedException {
    PlaybackClock clock = new PlaybackClock();
    long length = 1_000_000_000_000L;
    clock.setRange(1_000, 1_000 + length);
    // The long range leaves the end as the only nearby point to wrap at; the 100 ms sleep outlasts
    // the roughly 50 ms that remain.
    clock.pauseAt(length - 50_000_000L);
    long first = clock.getPosition();
    Thread.sleep(100);
    long later = clock.getPosition();
    assertTrue(first >= 1_000 && later >= 1_000 && later < 1_000 + length);
    // Started 50 ms before the end of the range, the clock has looped back to its start.
    assertTrue(later < first);
  }
}
