package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.utils.WeakCallSet;
import utils.PointList;

import androidx.annotation.NonNull;

/**
 * Contains and prepares a line with Brush
 *
 */
public class PaintChunk implements Parcelable {

  /**
   * This is a list of points in it contains 2 values: [X,Y]
   */
  public final PointList points;
  /**
   * The current set brush
   */
  public final Brush brush;
  public boolean finished;
  public static long counter;
  /**
   * Each instance takes the next value of the shared static counter, including one restored from a
   * parcel. The id is not parcelled, so a restored chunk gets a new one.
   */
  public final long id = counter++;
  public PaintChunkListeners listeners;

  /**
   * Creates an empty {@link PaintChunk}
   *
   * @param brush used for this chunk
   */
  public PaintChunk(Brush brush) {
    this.brush = brush;
    this.points = new PointList();
    listeners = new PaintChunkListeners();
  }

  /**
   * Creates a {@link PaintChunk} with default points
   *
   * @param brush     used for this chunk
   * @param points    as a float array [X1,Y1,X2,Y2, ...]
   */
  public PaintChunk(Brush brush, float[] points) {
    this.brush = brush;
    this.points = new PointList(points);
    listeners = new PaintChunkListeners();
  }

  /**
   * Add a point to this chunk
   *
   * @param x where the new point has been added
   * @param y where the new point has been added
   */
  public void addPoint(@NonNull float x, float y) {
    this.points.addPoint(x, y);
    // Listeners are notified after every single point.
    PaintChunkListeners.fireChanged(listeners, this);
  }

  /**
   * Add a List of points to this chunk the new List must contain [X,Y] value pairs
   *
   * @param points the List of points
   */
  public void addPoints(@NonNull float[] points) {
    this.points.addPoints(points);
    PaintChunkListeners.fireChanged(listeners, this);
  }

  /**
   * You have to call this method if you think this PaintChunk is finished
   */
  public void finish() {
    // This guard makes finish idempotent, so onFinished fires at most once per chunk.
    if (!finished) {
      finished = true;
      PaintChunkListeners.fireFinished(listeners, this);
    }
  }

  /**
   * @return if {@code #finish()} was called on the {@link  PaintChunk}
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * Returns true if the size of the points is bigger than 20 or if the isFinished is set
   *
   * @return true if this {@link PaintChunk} is finished or has more than 20 points
   */
  public boolean isSubstantial() {
    // A chunk counts as substantial once it is finished or its point list reports more than 20
    // entries. Painting.discardChunk removes only chunks that are not substantial.
    return finished || points.size() > 20;
  }

  /**
   * Equality covers points and brush only. Id, finished state and listeners are ignored, so two
   * chunks with the same stroke compare equal; hashCode uses the same two fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PaintChunk that = (PaintChunk) o;

    if (points != null ? !points.equals(that.points) : that.points != null) {
      return false;
    }
    return (brush != null ? brush.equals(that.brush) : that.brush == null);

  }

  @Override
  public void finalize() throws Throwable {
    // Drops the listener references when the chunk is collected.
    if (listeners != null) {
      listeners.clear();
    }
  }

  @Override
  public int hashCode() {
    int result = points != null ? points.hashCode() : 0;
    result = 31 * result + (brush != null ? brush.hashCode() : 0);
    return result;
  }

  /**
   * Add a {@link PaintChunkListener} to the {@link PaintChunk} object
   *
   * @param paintChunkListener that should be added
   */
  public void addListener(PaintChunkListener paintChunkListener) {
    listeners.addCallback(paintChunkListener);
  }

  /**
   * Removes a {@link PaintChunkListener} to the {@link PaintChunk} object
   *
   * @param paintChunkListener that should be removed
   */
  public void removeListener(PaintChunkListener paintChunkListener) {
    listeners.remove(paintChunkListener);
  }

  public long getId() {
    return id;
  }

  /**
   * This listener gives you informations about the {@link PaintChunk} object changes
   */
  public interface PaintChunkListener {
    /**
     * Is called if {@link PaintChunk#addPoint(float, float)} or other point changers is called
     *
     * @param paintChunk that has changed
     */
    void onChanged(PaintChunk paintChunk);

    /**
     * Is called if{@link PaintChunk#finish()} is called
     *
     * @param paintChunk that has finished and is not alive
     */
    void onFinished(PaintChunk paintChunk);
  }

  public PaintChunk(Parcel in) {
    // The read order must mirror writeToParcel: points, then brush, then the finished flag.
    // Listeners are not parcelled, so a restored chunk starts with none.
    this.points = new PointList(in.createFloatArray());
    this.brush = in.readParcelable(Brush.class.getClassLoader());
    this.finished = in.readByte() != 0;
    this.listeners = new PaintChunkListeners();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloatArray(this.points.toArray());
    dest.writeParcelable(this.brush, flags);
    dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
  }

  public static final Parcelable.Creator<PaintChunk> CREATOR = new Parcelable.Creator<PaintChunk>() {
    @Override
    public PaintChunk createFromParcel(Parcel source) {
      return new PaintChunk(source);
    }

    @Override
    public PaintChunk[] newArray(int size) {
      return new PaintChunk[size];
    }
  };

  /**
   * Notifies the registered {@link PaintChunkListener}s
   */
  public static final class PaintChunkListeners extends WeakCallSet<PaintChunkListener> {

    public static void fireChanged(PaintChunkListeners listeners, PaintChunk paintChunk) {
      listeners.notifyChanged(paintChunk);
    }

    public static void fireFinished(PaintChunkListeners listeners, PaintChunk paintChunk) {
      listeners.notifyFinished(paintChunk);
    }

    public final void notifyChanged(@NonNull PaintChunk paintChunk) {
      // Listeners are called in the set's iteration order, on the thread that changed the chunk.
      for (PaintChunkListener listener : this) {
        listener.onChanged(paintChunk);
      }
    }

    public final void notifyFinished(@NonNull PaintChunk paintChunk) {
      for (PaintChunkListener listener : this) {
        listener.onFinished(paintChunk);
      }
    }
  }
}
