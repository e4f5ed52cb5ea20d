/*
 * Collects doubles into a fixed-capacity array, with Kotlin's PrimitiveSpreadBuilder tracking the
 * write position and building the result.
 */
package internal;

import org.jetbrains.annotations.NotNull;

final public class DoubleList extends kotlin.jvm.internal.PrimitiveSpreadBuilder <double[] > {




    public
    @NotNull
    final double[] values;


    public DoubleList(int capacity) {
        super(capacity);
        values = new double[capacity];
    }

    @Override
    public int getSize(@NotNull double[] array) {
        return array.length;
    }

    /**
     * Each add advances the position by one, so a fourth add to a list of capacity 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void add(double value) {
        double[] array = values;

        int x= getPosition();

        setPosition(x + 1);
        array[x] = value;
    }

    public final
    @NotNull
    double[] toArray() {
        return  toArray(values,new double[size()]);
    }
}
