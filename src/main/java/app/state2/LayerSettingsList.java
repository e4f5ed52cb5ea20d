/*
 * Lets a layer list be walked by iterators that are recycled through one static array shared by
 * every list. iterator() hands out obtain(), which takes the first usable pooled iterator or
 * builds a new one. Each iterator puts itself back into the array once hasNext() finds it
 * exhausted. Both obtain() and recycle() lock the pool array itself, so hand-out and return never
 * interleave.
 */
package app.state2;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * Layer list whose iterators are taken from a shared pool and reused.
 */
public final class LayerSettingsList extends ArrayList<AbsLayerSettings> {
  public static final int POOL_SIZE = 1000;
  /**
   * A null slot is free: obtain() empties slots as it scans, and recycle() fills the first empty
   * one.
   */
  public static final LayerSettingsList.PooledIterator[] POOL = new LayerSettingsList.PooledIterator[1000];

  public LayerSettingsList(LayerListSettings settings) { }

  public static LayerSettingsList.PooledIterator[] getPool() {
    return POOL;
  }

  @Override
  @NonNull
  public Iterator<AbsLayerSettings> iterator() {
    return this.obtain();
  }

  public LayerSettingsList.PooledIterator obtain() {
    synchronized (getPool()) {
      int i = 0;

      while (true) {
        if (i >= 1000) {
          break;
        }

        LayerSettingsList.PooledIterator pooledIterator = getPool()[i];
        if (pooledIterator != null) {
          // The slot is cleared before the flag check, so an entry whose pooled flag is false is
          // dropped from the pool rather than skipped.
          getPool()[i] = null;
          if (LayerSettingsList.PooledIterator.isPooled(pooledIterator)) {
            pooledIterator.reset(this);
            return pooledIterator;
          }
        }

        ++i;
      }
    }

    // Reached when no slot held a pooled iterator, for example on first use or while every stored
    // entry is still out.
    return new LayerSettingsList.PooledIterator(this);
  }

  /**
   * Returns -1 for an empty list.
   */
  public int lastIndex() {
    return this.size() - 1;
  }

  /**
   * Iterator that can be reset and reused with {@link #reset(LayerSettingsList)}.
   */
  public static class PooledIterator implements Iterator<AbsLayerSettings> {
    public PooledIterator(LayerSettingsList list) {
      this.reset(list);
    }

    public volatile boolean pooled = false;
    public LayerSettingsList list = null;
    public int size;
    public int index;

    public void reset(LayerSettingsList list) {
      this.list = list;
      // Size is read once here, and hasNext() compares against this snapshot, so elements added to
      // the list later are not visited.
      this.size = list.size();
      this.index = 0;
    }

    public boolean hasNext() {
      if (this.index < this.size) {
        return true;
      } else {
        // For a 3-element list, hasNext() is true at index 0, 1 and 2. At 3 it recycles and
        // returns false, and further calls return false again.
        this.recycle();
        return false;
      }
    }

    public AbsLayerSettings next() {
      LayerSettingsList list = this.list;
      return list != null ? (AbsLayerSettings) list.get(this.index++) : null;
    }

    /**
     * Puts this iterator back into the pool; hasNext() calls it once the iteration is exhausted.
     */
    public void recycle() {
      // Once pooled is set this is a no-op, so repeated calls to an exhausted hasNext() never
      // store the iterator twice.
      if (!this.pooled) {
        synchronized (LayerSettingsList.getPool()) {
          this.pooled = true;
          // With list cleared, next() returns null after recycling instead of reading the old
          // list.
          this.list = null;

          // If all 1000 slots are taken, the iterator is simply not stored.
          for (int i = 0; i < 1000; ++i) {
            if (LayerSettingsList.getPool()[i] == null) {
              LayerSettingsList.getPool()[i] = this;
              break;
            }
          }

        }
      }
    }

    public static boolean isPooled(LayerSettingsList.PooledIterator iterator) {
      return iterator.pooled;
    }
  }
}
