/*
 * Every access to the deque is guarded by locking the deque itself. The factory, reset and
 * onReleased run outside that lock. obtain(PoolKey) also ties the instance to a scope, and discard
 * removes one instance by identity.
 */
package app.geometry;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.function.Supplier;

/**
 * A pool of reusable instances. obtain() hands out a released instance, reset, or a new one from
 * the factory; release() takes an instance back while the pool holds fewer than its capacity.
 */
public class ObjectPool<T extends Recyclable> {

    private final int capacity;
    private final Supplier<T> factory;
    /**
     * Used as a stack, since push and poll both work at the head, so the last instance released is
     * the first handed out.
     */
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(int capacity, @NonNull Supplier<T> factory) {
        this.capacity = capacity;
        this.factory = factory;
    }

    @NonNull
    public T obtain() {
        T item;
        synchronized (free) {
            item = free.poll();
        }
        if (item == null) {
            // Fresh instances skip reset; only reused ones are reset.
            return factory.get();
        }
        item.reset();
        return item;
    }

    /** Like {@link #obtain()}, and the instance is recycled when key is recycled. */
    @NonNull
    public T obtain(@NonNull PoolKey key) {
        T item = obtain();
        key.register(item);
        return item;
    }

    public void release(@NonNull T item) {
        synchronized (free) {
            // A full pool keeps no reference and skips onReleased. With capacity 2 and 2 held, a
            // third release returns here.
            if (free.size() >= capacity) {
                return;
            }
            // Duplicates are not checked, so each instance must be released only once.
            free.push(item);
        }
        item.onReleased();
    }

    /** Forgets item, an instance that is being collected; the pool never holds it again. */
    public void discard(@NonNull T item) {
        synchronized (free) {
            free.removeIf(pooled -> pooled == item);
        }
    }
}
