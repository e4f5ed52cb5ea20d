/*
 * Keeps configs in a list in the order they were added, with every operation synchronized on the
 * map itself. get scans the list, so a lookup takes time linear in the size. Iteration walks a
 * copy, so configs can be added or removed during a loop.
 */
package ly.img.android.pesdk.linker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

/**
 * The configs of one type, in the order they were added. A config is found by its id; when several
 * share an id, as a layout and its legacy versions do, the one added first is found.
 */
public class ConfigMap<T extends AbstractAsset> implements Iterable<T> {

    private final ArrayList<T> configs = new ArrayList<>();

    /**
     * @param type the config class this map holds
     */
    public ConfigMap(Class<T> type) {
    }

    public synchronized ConfigMap<T> add(T config) {
        configs.add(config);
        return this;
    }

    public synchronized ConfigMap<T> remove(T config) {
        // ArrayList.remove(Object) drops only the first equal entry. If a config was added twice,
        // one copy is left.
        configs.remove(config);
        return this;
    }

    @Nullable
    public synchronized T get(String id) {
        for (T config : configs) {
            // A null id argument matches nothing, because String.equals(null) is false.
            if (config.getId().equals(id)) {
                return config;
            }
        }
        return null;
    }

    public synchronized int size() {
        return configs.size();
    }

    @NonNull
    @Override
    public synchronized Iterator<T> iterator() {
        // The copy is taken while holding the lock. The iterator therefore never sees later adds
        // or removes, and its own remove only changes the copy.
        return new ArrayList<>(configs).iterator();
    }
}
