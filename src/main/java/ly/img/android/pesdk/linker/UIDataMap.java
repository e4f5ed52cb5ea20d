/*
 * Keeps, for each integer key, a map from data objects to values, and writes all maps to a Parcel
 * as one SparseArray.
 */
package ly.img.android.pesdk.linker;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

public class UIDataMap<Data> implements Parcelable {
    public SparseArray<HashMap<Data, Object>> dataMaps = new SparseArray<>();

    public UIDataMap() {
    }

    public interface KeyProvider<Type> {
        int getKey();
    }

    public <Type> Type get(KeyProvider<Type> keyProvider, AbstractAsset data) {
        // Picks the map for the provider's key and casts the stored value unchecked to Type; a key
        // with no map makes SparseArray.get return null, and the following get then throws
        // NullPointerException.
        return (Type) dataMaps.get(keyProvider.getKey()).get(data);
    }

    public UIDataMap(Parcel in) {
        // Uses HashMap's class loader to read back the maps written by writeToParcel.
        dataMaps = in.readSparseArray(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray(dataMaps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory that Parcelable requires; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<UIDataMap> CREATOR = new Creator<UIDataMap>() {
        @Override
        public UIDataMap createFromParcel(Parcel in) {
            return new UIDataMap<>(in);
        }

        @Override
        public UIDataMap[] newArray(int size) {
            return new UIDataMap[size];
        }
    };
}
