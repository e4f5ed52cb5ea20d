/*
 * A tappable item's contract: next advances the cycle, and getCurrentItem returns what to show.
 */
package toggle;

import multiid.IDsIdItem;

/**
 * An item that cycles through several items of type T on each tap; it shows the current one.
 */
public interface ToggleItem<T> extends IDsIdItem {
  void next();

  T getCurrentItem();
}
