/*
 * Holds every registered asset, grouped by its config type, with one ConfigMap per type in
 * insertion order. addAsset routes each asset to the map for its getConfigType. Subclasses that do
 * not override it, such as MultiImageStickerAsset, share their parent's map. Parcelling writes the
 * number of maps and then one list per map, and reading adds the assets back, which rebuilds the
 * grouping.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * The asset library of the editor: one {@link ConfigMap} per asset class (the asset's
 * {@link AbstractAsset#getConfigType()}), filled at start by the asset registration.
 */
public class AssetConfig extends ImglySettings {

    /**
     * LinkedHashMap keeps the order in which types were first asked for, which is also the order
     * in which the maps are written.
     */
    private final LinkedHashMap<Class<?>, ConfigMap<?>> assetMaps = new LinkedHashMap<>();

    public AssetConfig() {
        super();
    }

    protected AssetConfig(Parcel in) {
        super(in);
        ClassLoader loader = AbstractAsset.class.getClassLoader();
        for (int i = in.readInt(); i > 0; i--) {
            ArrayList<AbstractAsset> assets = new ArrayList<>();
            in.readList(assets, loader);
            // Re-adding by config type, not by list position, puts each asset back in its own map.
            // A map written empty adds nothing and only reappears on its next getAssetMap call.
            addAsset(assets.toArray(new AbstractAsset[0]));
        }
    }

    /**
     * Returns the map of all assets of the given class, created empty on first use.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends AbstractAsset> ConfigMap<T> getAssetMap(Class<T> type) {
        // Synchronized, so two threads asking for a new type get the same map instead of each
        // putting its own.
        ConfigMap<T> map = (ConfigMap<T>) assetMaps.get(type);
        if (map == null) {
            map = new ConfigMap<>(type);
            assetMaps.put(type, map);
        }
        return map;
    }

    /**
     * Returns the asset of the given class with this id, or null if none is registered.
     */
    @Nullable
    public <T extends AbstractAsset> T getAsset(Class<T> type, String id) {
        // Creates an empty map for an unknown type as a side effect.
        return getAssetMap(type).get(id);
    }

    /**
     * Adds each asset to the map of its config type.
     */
    @SuppressWarnings("unchecked")
    public void addAsset(AbstractAsset... assets) {
        for (AbstractAsset asset : assets) {
            ((ConfigMap<AbstractAsset>) getAssetMap(asset.getConfigType())).add(asset);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(assetMaps.size());
        for (ConfigMap<?> map : assetMaps.values()) {
            ArrayList<AbstractAsset> assets = new ArrayList<>();
            for (AbstractAsset asset : map) {
                assets.add(asset);
            }
            // Each list is read back by readList with the AbstractAsset class loader.
            dest.writeList(assets);
        }
    }

    public static final Parcelable.Creator<AssetConfig> CREATOR = new Parcelable.Creator<AssetConfig>() {
        @Override
        public AssetConfig createFromParcel(Parcel source) {
            return new AssetConfig(source);
        }

        @Override
        public AssetConfig[] newArray(int size) {
            return new AssetConfig[size];
        }
    };
}
