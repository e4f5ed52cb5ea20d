/*
 * Contract for list items that an id lookup matches by any of their ids.
 */
package multiid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * An item that stands for several ids at once, one of them selected; an id list finds it under
 * each of its ids.
 */
public interface IDsIdItem {
  @NonNull
  Collection<String> getIds();

  void selectById(@NonNull String id);

  /**
   * Accepts a null id as well as a real one.
   */
  boolean containsId(@Nullable String id);
}
