/*
 * Keeps callbacks in a list of weak references guarded by the list's own monitor; adding and
 * removing also drop references whose targets were collected.
 */
package ly.img.android.pesdk.utils

import java.lang.ref.WeakReference

/**
 * A set of callbacks held by weak references, so a registered callback does not outlive its owner.
 * Iteration goes over the live callbacks in the order they were added, on a copy, so a callback may
 * add or remove callbacks while it is called.
 */
open class WeakCallSet<T> : Iterable<T> {
    private val references = ArrayList<WeakReference<T>>()

    fun addCallback(callback: T) {
        synchronized(references) {
            // Pruning on every add keeps cleared references from piling up.
            references.removeAll { it.get() == null }
            // Compared by identity, so two equal but distinct callbacks are both kept.
            if (references.none { it.get() === callback }) {
                references.add(WeakReference(callback))
            }
        }
    }

    fun remove(callback: T) {
        synchronized(references) {
            references.removeAll { it.get().let { value -> value == null || value === callback } }
        }
    }

    fun clear() {
        synchronized(references) {
            references.clear()
        }
    }

    override fun iterator(): Iterator<T> {
        val callbacks = synchronized(references) {
            // The snapshot is taken under the lock, and its strong references keep the callbacks
            // alive for the whole iteration.
            references.mapNotNull { it.get() }
        }
        return callbacks.iterator()
    }
}
