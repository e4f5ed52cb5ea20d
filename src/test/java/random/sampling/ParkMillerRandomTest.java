/*
 * Pins ParkMillerRandom's output for seed 1 and its inclusive ranges, RandomListPicker's
 * repeatability and provider switch, and WeightedCoin with a zero weight.
 */
package random.sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class ParkMillerRandomTest {

  @Test
  public void seedOneGivesTheMinimalStandardSequence() {
    ParkMillerRandom random = new ParkMillerRandom(1);
    // The second value is the first squared, 16807 × 16807 = 282475249, so any change to the
    // arithmetic of nextInt fails here.
    int[] expected = {16807, 282475249, 1622650073, 984943658, 1144108930};
    for (int value : expected) {
      assertEquals(value, random.nextInt());
    }
  }

  @Test
  public void inclusiveRangesAreCoveredAndNeverLeft() {
    ParkMillerRandom random = new ParkMillerRandom(42);
    Set<Integer> seen = new HashSet<>();
    // Seed 42 fixes the 300 draws, so reaching both ends and the middle is a repeatable check.
    for (int i = 0; i < 300; i++) {
      int value = random.nextIntInRange(3, 5);
      assertTrue(value >= 3 && value <= 5);
      seen.add(value);
    }
    assertEquals(new HashSet<>(Arrays.asList(3, 4, 5)), seen);
  }

  @Test
  public void pickersRepeatForTheSameSeedAndFollowTheirProvider() {
    List<String> words = Arrays.asList("a", "b", "c", "d");
    RandomListPicker<String> first = new RandomListPicker<>(() -> words);
    RandomListPicker<String> second = new RandomListPicker<>(() -> words);
    first.setSeed(7);
    second.setSeed(7);
    for (int i = 0; i < 20; i++) {
      assertEquals(first.pick(), second.pick());
    }
    // The next pick already uses the new provider; a one-item list gives z whatever the seed.
    first.setProvider(() -> Arrays.asList("z"));
    assertEquals("z", first.pick());
  }

  @Test
  public void aCoinWithoutChanceForOneSideNeverShowsIt() {
    // The first argument weighs false and the second true, as these two coins show.
    WeightedCoin alwaysTrue = new WeightedCoin(0, 1);
    WeightedCoin alwaysFalse = new WeightedCoin(1, 0);
    for (int i = 0; i < 50; i++) {
      assertTrue(alwaysTrue.flip());
      assertFalse(alwaysFalse.flip());
    }
  }
}
