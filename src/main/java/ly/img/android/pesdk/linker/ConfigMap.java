package ly.img.android.pesdk.linker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

/**
 * The configs of one type, in the order they were added, found by their id. Adding a config with
 * an id that is already present replaces the old one in its place.
 */
public class ConfigMap<T extends AbstractAsset> implements Iterable<T> {

    private final LinkedHashMap<String, T> map = new LinkedHashMap<>();

    /**
     * @param type the config class this map holds
     */
    public ConfigMap(Class<T> type) {
    }

    public ConfigMap<T> add(T config) {
        map.put(config.getId(), config);
        return this;
    }

    public ConfigMap<T> remove(T config) {
        map.remove(config.getId());
        return this;
    }

    @Nullable
    public T get(String id) {
        return map.get(id);
    }

    public int size() {
        return map.size();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return map.values().iterator();
    }
}
