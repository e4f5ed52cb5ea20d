/*
 * Checks how TrimSettings keeps its start and end, both in nanoseconds: a trim length between the
 * set minimum and maximum, a start that never goes below 0, -1 as an open end, and a negative
 * maximum as no limit. The s helper turns whole seconds into nanoseconds, so the expected values
 * read as seconds.
 */
package ly.img.android.pesdk.backend.model.state;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrimSettingsTest {

  private static long s(long seconds) {
    return SECONDS.toNanos(seconds);
  }

  @Test
  public void trimRangeKeepsItsLengthBetweenTheMinimumAndTheMaximum() {
    TrimSettings trim = new TrimSettings();
    trim.setMinTrimTime(s(2));
    trim.setMaxTrimTime(s(10));

    // Too long a duration is cut to the maximum, too short a one grown to the minimum.
    trim.setStartAndDuration(1, 30, SECONDS);
    assertEquals(s(1), trim.getStartTime());
    assertEquals(s(11), trim.getEndTime());
    trim.setStartAndDuration(4, 1, SECONDS);
    assertEquals(s(6), trim.getEndTime());

    // A moved end or start keeps at least the minimum and at most the maximum length.
    trim.setEndTime(s(5));
    // An end of 5 s would leave only 1 s after the 4 s start, so the end is held at 4 + 2 = 6 s;
    // moving the start to 5 s instead is pulled back to 6 - 2 = 4 s.
    assertEquals(s(6), trim.getEndTime());
    trim.setStartTime(s(5));
    assertEquals(s(4), trim.getStartTime());
    trim.setEndTime(s(30));
    // From a start of 4 s, an end of 30 s is cut to 4 + 10 = 14 s.
    assertEquals(s(14), trim.getEndTime());

    // The start never goes below 0.
    trim.setStartTime(s(-3));
    // With the end at 14 s and a 10 s maximum, a start of -3 s is raised to 14 - 10 = 4 s by the
    // length limit, before the bound of 0 comes into play.
    assertEquals(s(4), trim.getStartTime());
    trim.setEndTime(s(3));
    trim.setStartTime(s(-3));
    // After the end is moved down, the maximum no longer binds, so -3 s is raised only as far as
    // 0.
    assertEquals(0, trim.getStartTime());
  }

  @Test
  public void endOfMinusOneLeavesTheStartFreeAndANegativeMaximumRemovesTheLimit() {
    TrimSettings trim = new TrimSettings();
    trim.setEndTime(s(20));
    trim.setEndTime(-5);
    // Any negative end becomes -1, the open end; with it, a start of 100 s is kept as is, even
    // though it lies past the earlier 20 s end.
    assertEquals(-1, trim.getEndTime());
    trim.setStartTime(s(100));
    assertEquals(s(100), trim.getStartTime());

    trim.setMaxTrimTime(s(3));
    trim.setMaxTrimTime(-1);
    trim.setStartAndDuration(0, 500, SECONDS);
    // -1 as the maximum removes the 3 s cap, so a duration of 500 s passes unchanged.
    assertEquals(s(500), trim.getEndTime());
  }
}
