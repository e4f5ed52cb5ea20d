package app.layout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper to create Parcelable.Creator implementations.
 */
public class ParcelableCreators {

    public interface ArrayFactory<T> {
        T[] newArray(int size);
    }

    public interface ParcelReader<T> {
        T createFromParcel(Parcel source);
    }

    /**
     * Creates a Parcelable.Creator from the two functional interfaces.
     *
     * @param reader    Creates an instance by reading from the given Parcel.
     * @param factory   Creates a typed array of the given size.
     * @param <T>       The type to create.
     * @return          A Parcelable.Creator for the given type.
     */
    public static <T> Parcelable.Creator<T> createCreator(
            final ParcelReader<T> reader,
            final ArrayFactory<T> factory) {
        // Each call returns a new Creator that forwards to the captured reader and factory. A null
        // argument fails only when the matching method is first called.
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return reader.createFromParcel(source);
            }

            @Override
            public T[] newArray(int size) {
                return factory.newArray(size);
            }
        };
    }
}
