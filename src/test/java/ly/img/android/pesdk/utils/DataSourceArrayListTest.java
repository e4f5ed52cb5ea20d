/*
 * Checks DataSourceArrayList on its own and as the source of a FilteredDataSourceList. The
 * filtered list is bound with setSourceList and a predicate, then every change to the source (set,
 * insert, append, remove, replace, clear, cleared sublist) must show up in it through the source's
 * change callbacks, without any call to the filtered list itself. A second case checks linked
 * mode, where the list keeps previous and next set on Listenable items as they are swapped and
 * removed. A last case writes the list to a Parcel and reads it back.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;
import java.util.Arrays;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSourceArrayListTest {

  @Test
  public void filteredListFollowsEveryChangeOfItsSourceThroughTheCallbacks() {
    DataSourceArrayList<Integer> source = new DataSourceArrayList<>();
    FilteredDataSourceList<Integer> even = new FilteredDataSourceList<>();
    even.setSourceList(source);
    even.setFilter(item -> item % 2 == 0);

    // Of 1, 2, 3, 4 only the even 2 and 4 pass.
    source.setAll(Arrays.asList(1, 2, 3, 4));
    assertEquals(Arrays.asList(2, 4), even);

    // Source becomes 1, 6, 2, 3, 4, then 1, 6, 2, 3, 4, 8, 9, whose even items are 6, 2, 4, 8 in
    // source order.
    source.add(1, 6);
    source.addAll(Arrays.asList(8, 9));
    assertEquals(Arrays.asList(6, 2, 4, 8), even);

    // Integer.valueOf picks remove(Object), not remove(int); the source goes to 1, 6, 3, 4, 8, 9,
    // then 1, 7, 3, 4, 8, 9, then 1, 7, 3, 4, 8, leaving 4, 8.
    source.remove(Integer.valueOf(2));
    source.set(1, 7);
    source.removeAt(source.size() - 1);
    assertEquals(Arrays.asList(4, 8), even);

    source.clear();
    assertEquals(Arrays.asList(), even);
  }

  @Test
  public void filteredListDropsOnlyTheRemovedRangeOfItsSource() {
    DataSourceArrayList<Integer> source = new DataSourceArrayList<>();
    FilteredDataSourceList<Integer> even = new FilteredDataSourceList<>();
    even.setSourceList(source);
    even.setFilter(item -> item % 2 == 0);
    source.setAll(Arrays.asList(1, 2, 3, 4, 5, 6));

    // The range ends before its toIndex: 4 stays.
    source.subList(0, 3).clear();
    assertEquals(Arrays.asList(4, 6), even);
    // The source is now 4, 5, 6; clearing indices 1 and 2 removes 5 and 6.
    source.subList(1, 3).clear();
    assertEquals(Arrays.asList(4), even);
  }

  /**
   * The least a Listenable needs, with package-visible fields so the asserts read the links
   * directly.
   */
  static class Part implements DataSourceArrayList.Listenable<Part> {
    Part previous;
    Part next;

    @Override public Part getPrevious() { return previous; }
    @Override public void setPrevious(Part value) { previous = value; }
    @Override public Part getNext() { return next; }
    @Override public void setNext(Part value) { next = value; }
  }

  @Test
  public void linkedListKeepsItsItemsNeighboursAcrossChanges() {
    // With true the list keeps previous and next set on its items, as the asserts below show.
    DataSourceArrayList<Part> parts = new DataSourceArrayList<>(true);
    Part a = new Part();
    Part b = new Part();
    Part c = new Part();
    parts.addAll(Arrays.asList(a, b, c));
    // Order becomes c, b, a: c before b, b before a, and a last with no next.
    parts.swapAt(0, 2);
    assertSame(b, c.next);
    assertSame(a, b.next);
    assertNull(a.next);

    // Order becomes c, a; the removed b has its previous link cleared.
    parts.remove(b);
    assertSame(a, c.next);
    assertSame(c, a.previous);
    assertNull(b.previous);
  }

  @Test
  public void survivesAParcelRoundTrip() {
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(new DataSourceArrayList<>(Arrays.asList("a", "b")), 0);
    // Rewinds the parcel so reading starts at what was just written.
    parcel.setDataPosition(0);
    // readParcelable needs a class loader to find the class named in the parcel.
    Object copy = parcel.readParcelable(getClass().getClassLoader());
    parcel.recycle();
    assertEquals(DataSourceArrayList.class, copy.getClass());
    assertEquals(Arrays.asList("a", "b"), copy);
  }
}
