/*
 * Stores points in a flat float array whose used part, length, always holds an even count. The
 * array starts with at least 32 slots and grows by doubling. toArray, equals and hashCode look
 * only at the used part.
 */
package utils;

import java.util.Arrays;

/**
 * A growing list of 2D points, stored as [x1, y1, x2, y2, ...].
 */
public class PointList {

    private float[] data;
    private int length = 0;

    public PointList() {
        data = new float[32];
    }

    public PointList(float[] points) {
        data = Arrays.copyOf(points, Math.max(points.length, 32));
        // An odd trailing value is dropped: five floats give two points, though the array still
        // holds the fifth.
        length = points.length - points.length % 2;
    }

    public void addPoint(float x, float y) {
        ensureCapacity(length + 2);
        data[length++] = x;
        data[length++] = y;
    }

    public void addPoints(float[] points) {
        int count = points.length - points.length % 2;
        ensureCapacity(length + count);
        System.arraycopy(points, 0, data, length, count);
        length += count;
    }

    /**
     * The number of points.
     */
    public int size() {
        return length / 2;
    }

    public float[] getPoint(int index) {
        return getPoint(index, new float[2]);
    }

    /**
     * Writes the point at [index] into [dest] and returns it.
     */
    public float[] getPoint(int index, float[] dest) {
        dest[0] = data[index * 2];
        dest[1] = data[index * 2 + 1];
        return dest;
    }

    /**
     * The points as a new array [x1, y1, x2, y2, ...].
     */
    public float[] toArray() {
        return Arrays.copyOf(data, length);
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // The array grows to at least double its size: 32 slots that need to hold 34 become
            // 64.
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PointList)) return false;
        // Spare capacity is ignored, so lists with equal points are equal whatever the size of
        // their arrays.
        return Arrays.equals(toArray(), ((PointList) o).toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toArray());
    }
}
