/*
 * A layer-settings entry that stands for another Settings class instead of drawing anything. It
 * keeps only the referenced class, parcels it after the base state, and resolveLayer looks up the
 * real settings in a holder by that class. Its layer is the shared no-op layer, it has no name,
 * and it is neither movable nor revertible. Calling addToLayerList on it does nothing.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import layers.ImageLayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

public class AbsStaticLayerReferance extends AbsLayerSettings {
    public static final Parcelable.Creator<AbsStaticLayerReferance> CREATOR
            = new Parcelable.Creator<AbsStaticLayerReferance>() {
        public AbsStaticLayerReferance createFromParcel(Parcel in) {
            return new AbsStaticLayerReferance(in);
        }

        public AbsStaticLayerReferance[] newArray(int size) {
            return new AbsStaticLayerReferance[size];
        }
    };
    public Class<? extends Settings> referenceClass;

    /**
     * Stores only the runtime class of the given settings, not the instance, so the live object
     * must be fetched later through resolveLayer.
     */
    public AbsStaticLayerReferance(Settings settings) {
        referenceClass = settings.getClass();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads them back in the same order.
        dest.writeSerializable(this.referenceClass);
    }

    public AbsStaticLayerReferance(Parcel in) {
        super(in);
        this.referenceClass = (Class<? extends Settings>) in.readSerializable();
    }

    @NonNull
    @Override
    public ImageLayer createLayer() {
        // getOrCreateLayer caches this shared instance as this entry's layer, so activation
        // callbacks on it have no effect.
        return NO_OP_LAYER;
    }

    @Nullable
    @Override
    public String getLayerName() {
        return null;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public float getAspect() {
        return 1;
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AbsLayerSettings resolveLayer(SettingsHolderInterface holder) {
        // The cast assumes that the holder's settings for this class extend AbsLayerSettings; any
        // other type throws ClassCastException.
        return (AbsLayerSettings) holder.getSettingsByClass(referenceClass);
    }

    @Override
    public void addToLayerList() {
    }
}
