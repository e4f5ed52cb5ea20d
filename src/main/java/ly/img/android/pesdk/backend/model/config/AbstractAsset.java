/*
 * Gives assets an id, a temporary flag and an optional resolver, parcels them in that order, and
 * bases equality on the runtime class plus the id. Subclasses that add fields must call this
 * Parcel constructor and super.writeToParcel first, so their own fields follow these three.
 */
package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.AssetResolver;

/**
 * Base of every asset the editor keeps in its asset library (AssetConfig). An asset is known by
 * its id within its config type.
 */
public abstract class AbstractAsset implements Parcelable {

    @NonNull
    private final String id;

    /**
     * Starts false; flagAsTemporary is the only way to set it and nothing clears it.
     */
    private boolean temporary = false;

    @Nullable
    private AssetResolver<?> resolver = null;

    public AbstractAsset(@NonNull String id) {
        this.id = id;
    }

    protected AbstractAsset(Parcel in) {
        this.id = in.readString();
        this.temporary = in.readByte() != 0;
        // Reads null when no resolver was written, since writeParcelable records a null marker.
        this.resolver = in.readParcelable(AssetResolver.class.getClassLoader());
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * True for assets made at run time (for example from a picked file), which are not part of the
     * configured library.
     */
    public boolean isTemporary() {
        return temporary;
    }

    /**
     * The resolver that can build this temporary asset again from its id, or null.
     */
    @Nullable
    public AssetResolver<?> getResolver() {
        return resolver;
    }

    /**
     * The resolver may be null, which leaves the asset temporary without a resolver.
     */
    public void flagAsTemporary(@Nullable AssetResolver<?> resolver) {
        this.temporary = true;
        this.resolver = resolver;
    }

    /**
     * The class under which this asset is stored in the AssetConfig.
     */
    public abstract Class<? extends AbstractAsset> getConfigType();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Different subclasses never match, even with equal ids. temporary and resolver are
        // ignored, so a temporary copy equals the library asset with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((AbstractAsset) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals.
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (temporary ? 1 : 0));
        dest.writeParcelable(resolver, flags);
    }
}
