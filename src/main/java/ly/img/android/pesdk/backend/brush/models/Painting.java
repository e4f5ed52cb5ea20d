package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ly.img.android.pesdk.utils.WeakCallSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.state2.ValueHolder;

/**
 * Logical class that contains all PaintChunks.
 *
 */
@SuppressWarnings({"unchecked", "WeakerAccess"})
public class Painting implements Parcelable, ValueHolder<Painting.PaintChunkList> {
  // Only this list is parcelled and compared. currentChunk and listeners take no part in either.
  public PaintChunkList chunks;
  public PaintChunk currentChunk;
  public PaintingListeners listeners = new PaintingListeners();

  /**
   * Simple constructor
   */
  public Painting() {
    this.chunks = new PaintChunkList();
  }

  /**
   * Add a new {@link PaintChunk} to this painting with the new brush
   *
   * @param brush that contains all information for drawing
   * @return {@link PaintChunk} that you have to use to add points
   */
  public synchronized PaintChunk startChunk(Brush brush) {
    // Starting a chunk while one is open finishes the old one first, which fires its onFinished,
    // and logs a warning.
    if (endChunk()) {
      Log.w("BRUSH", "Warning: old PaintChuck not finalized");
    }
    currentChunk = new PaintChunk(brush);

    // The list is mutated only under its lock, and listeners are notified after the lock is
    // released.
    chunks.lockList();
    try {
      chunks.add(currentChunk);
    } finally {
      chunks.unlockList();
    }
    PaintingListeners.fireChunkAdded(listeners, this, currentChunk);
    return currentChunk;
  }

  /**
   * Add another point to the current {@link PaintChunk}
   * You have to call {@link #startChunk(Brush)} first to create a {@link PaintChunk}
   *
   * @param x where the new point should be added
   * @param y where the new point should be added
   */
  public void addPoint(float x, float y) {
    // With no open chunk, for example after endChunk or discardChunk, this throws
    // IllegalStateException.
    if (currentChunk != null) {
      currentChunk.addPoint(x, y);
    } else {
      throw new IllegalStateException("You need to call #startPaintChunk(Brush), before you can add Points");
    }
    // Chunk listeners are notified before painting listeners.
    PaintingListeners.fireChanged(listeners, this);
  }

  /**
   * Adds only the first point [X,Y] of the given array
   *
   * @param points as a float array [X1,Y1, ...]
   */
  public void addPoints(float[] points) {
    // Only points[0] and points[1] are used. An array shorter than two entries throws
    // ArrayIndexOutOfBoundsException.
    addPoint(points[0], points[1]);
  }

  /**
   * Remove all {@link PaintChunk}
   */
  public void clear() {
    chunks.lockList();
    try {
      // currentChunk is left as it is.
      chunks.clear();
    } finally {
      chunks.unlockList();
    }
    PaintingListeners.fireCleared(listeners, this);
  }

  /**
   * Flags the current chunk as finished
   *
   * @return true if we had an current chunk and could finish it
   */
  public boolean endChunk() {
    PaintChunk paintChunk = currentChunk;
    if (paintChunk != null) {
      // The chunk stays in chunks; only the reference to the open chunk is dropped.
      paintChunk.finish();
      currentChunk = null;
      return true;
    }
    return false;
  }


  /**
   * Removes the current chunk if it is not substantial
   *
   * @return true if we had a current chunk and could remove it
   */
  public boolean discardChunk() {
    PaintChunk paintChunk = currentChunk;
    // A substantial chunk (finished, or more than 20 entries) is kept and stays current, and the
    // method returns false.
    if (paintChunk != null && !currentChunk.isSubstantial()) {
      // Remove last chunk here
      chunks.lockList();
      try {
        chunks.remove(currentChunk);
      } finally {
        chunks.unlockList();
      }
      PaintingListeners.fireChunkRemoved(listeners, this, currentChunk);
      currentChunk = null;
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Painting painting = (Painting) o;

    return (chunks != null ? chunks.equals(painting.chunks) : painting.chunks == null);
  }

  @Override
  public int hashCode() {
    return chunks != null ? chunks.hashCode() : 0;
  }

  /**
   * Add a {@link PaintingListener} to the {@link Painting} object
   *
   * @param paintingListener that should be added
   */
  public void addListener(@NonNull PaintingListener paintingListener) {
    listeners.addCallback(paintingListener);
  }

  /**
   * Removes a {@link PaintingListener} to the {@link Painting} object
   *
   * @param paintingListener that should be removed
   */
  public void removeListener(@NonNull PaintingListener paintingListener) {
    listeners.remove(paintingListener);
  }

  /**
   * This listener gives you information about Painting object changes
   */
  public interface PaintingListener {

    /**
     * Is called if the Painting has been cleared or its chunks have been replaced
     *
     * @param painting that has been cleared
     */
    void onCleared(@NonNull Painting painting);

    /**
     * Is called if a new {@link PaintChunk} has been added to the painting
     *
     * @param painting     The {@link Painting} where the new {@link PaintChunk} has been added
     * @param newPaintChunk that has been added
     */
    void onChunkAdded(@NonNull Painting painting, PaintChunk newPaintChunk);


    /**
     * Is called if a {@link PaintChunk} has been removed from the painting
     *
     * @param painting     The {@link Painting} where the new {@link PaintChunk} has been remove
     * @param paintChunk The {@link PaintChunk} that has been remove from painting
     */
    void onChunkRemoved(@NonNull Painting painting, PaintChunk paintChunk);

    /**
     * Is called if a point has been added or a chunk has been removed
     *
     * @param painting The {@link Painting} where changes has been done
     */
    void onChanged(@NonNull Painting painting);
  }

  /**
   * Notifies the registered {@link PaintingListener}s
   */
  public static final class PaintingListeners extends WeakCallSet<PaintingListener> {

    public static void fireChanged(PaintingListeners listeners, Painting painting) {
      listeners.notifyChanged(painting);
    }

    public static void fireChunkAdded(PaintingListeners listeners, Painting painting, PaintChunk chunk) {
      listeners.notifyChunkAdded(painting, chunk);
    }

    public static void fireCleared(PaintingListeners listeners, Painting painting) {
      listeners.notifyCleared(painting);
    }

    public static void fireChunkRemoved(PaintingListeners listeners, Painting painting, PaintChunk chunk) {
      listeners.notifyChunkRemoved(painting, chunk);
    }

    public final void notifyChanged(@NonNull Painting painting) {
      for (PaintingListener listener : this) {
        listener.onChanged(painting);
      }
    }

    public final void notifyCleared(@NonNull Painting painting) {
      for (PaintingListener listener : this) {
        listener.onCleared(painting);
      }
    }

    public final void notifyChunkAdded(@NonNull Painting painting, PaintChunk chunk) {
      for (PaintingListener listener : this) {
        listener.onChunkAdded(painting, chunk);
      }
    }

    public final void notifyChunkRemoved(@NonNull Painting painting, PaintChunk chunk) {
      for (PaintingListener listener : this) {
        listener.onChunkRemoved(painting, chunk);
        // Each listener gets onChunkRemoved and then onChanged, so a removal also counts as a
        // change.
        listener.onChanged(painting);
      }
    }

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @NonNull
  public PaintChunkList getChunks() {
    return chunks;
  }

  // A restored painting has no current chunk, and only the fresh empty listener set from the field
  // initializer.
  public Painting(Parcel in) {
    this.chunks = new PaintChunkList();
    //noinspection unchecked
    in.readList(chunks, PaintChunk.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(this.chunks);
  }

  @Override
  public void setValue(PaintChunkList value) {
    // Replacing the contents is reported through onCleared, as the listener interface documents.
    chunks.setContentsFrom(value);
    PaintingListeners.fireCleared(listeners, this);
  }

  @Override
  public PaintChunkList getValue() {
    // Returns a copy taken under the lock, so the caller's list does not follow later edits.
    return new PaintChunkList(chunks);
  }

  public static final Parcelable.Creator<Painting> CREATOR = new Parcelable.Creator<Painting>() {
    @Override
    public Painting createFromParcel(Parcel source) {
      return new Painting(source);
    }

    @Override
    public Painting[] newArray(int size) {
      return new Painting[size];
    }
  };

  public static class PaintChunkList extends ArrayList<PaintChunk> {
    /**
     * This is a fair ReentrantLock. Waiting threads acquire it in arrival order, and the holding
     * thread can lock it again, so lockList calls may nest.
     */
    public final Lock lock = new ReentrantLock(true);

    public PaintChunkList() {
    }

    public PaintChunkList(PaintChunkList chunks) {
      // lockList returns this, so the copy is made while the source is locked; the source is
      // unlocked right after.
      super(chunks.lockList());
      chunks.unlockList();
    }

    @Nullable
    public PaintChunk peekLast() {
      int size = size();
      if (size > 0) {
        return get(size - 1);
      }
      return null;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      PaintChunkList paintChunks = (PaintChunkList) o;

      // Copies the other list under its own lock, then locks this one.
      paintChunks = new PaintChunkList(paintChunks).lockList();
      lockList();
      if (paintChunks == this) {
        paintChunks.unlockList();
        unlockList();
        return true;
      }
      if (paintChunks.size() != size()) {
        paintChunks.unlockList();
        unlockList();
        return false;
      }

      for (int i = 0; i < size(); i++) {
        // Elements are compared by identity, not equals, so lists holding equal but distinct
        // chunks are unequal.
        if (paintChunks.get(i) != get(i)) {
          paintChunks.unlockList();
          unlockList();
          return false;
        }
      }
      paintChunks.unlockList();
      unlockList();
      return true;
    }

    /**
     * Every lockList must be paired with an unlockList on the same thread.
     */
    public PaintChunkList lockList() {
      lock.lock();
      return this;
    }

    public PaintChunkList unlockList() {
      lock.unlock();
      return this;
    }

    public void setContentsFrom(PaintChunkList value) {
      // Copies value under its own lock first, then locks this list while the contents are replaced.
      value = new PaintChunkList(value).lockList();
      lockList();
      try {
        clear();
        addAll(value);
      } finally {
        unlockList();
        value.unlockList();
      }
    }
  }
}
