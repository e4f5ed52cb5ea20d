/*
 * Wraps every ArrayList change so that registered callbacks hear about it, as a single index, a
 * range or a whole-list change depending on the operation. When built as linked, each change also
 * rewires the previous and next fields of items that implement Listenable, and removed items have
 * both fields cleared. Removals are reported twice, once before the list changes and once after.
 * The linked flag and then the items travel through a Parcel in that order.
 */
package ly.img.android.pesdk.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * An [ArrayList] that tells its [Callback]s about every change, for the adapters and filtered lists
 * that show it. A linked list keeps [Listenable.previous] and [Listenable.next] of its items on
 * their neighbours.
 */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable {
    /**
     * Fixed at construction; only the first constructor can make the list linked, and the others
     * always make an unlinked one.
     */
    private val linked: Boolean
    private val callbacks = WeakCallSet<Callback>()

    @JvmOverloads
    constructor(linked: Boolean = false) : super() {
        this.linked = linked
    }

    constructor(initialCapacity: Int) : super(initialCapacity) {
        linked = false
    }

    constructor(collection: Collection<T>) : super(collection) {
        linked = false
    }

    constructor(parcel: Parcel) : super() {
        linked = parcel.readInt() == 1
        val items = ArrayList<T>()
        // The flag is read first because writeToParcel writes it first. The items are then added
        // with super.addAll, which sends no notification, and linked in one pass.
        parcel.readList(items, DataSourceArrayList::class.java.classLoader)
        super.addAll(items)
        updateLinks()
    }

    /**
     * Told about the changes of the lists it is added to. Indices are those of the list at the
     * call; a range runs from fromIndex to toIndex, toIndex excluded.
     */
    interface Callback {
        fun onListChanged(list: List<*>)
        fun onItemChanged(list: List<*>, index: Int)
        fun onItemAdded(list: List<*>, index: Int)
        fun beforeItemRemoved(list: List<*>, index: Int)
        fun onItemRemoved(list: List<*>, index: Int)
        fun onItemRangeAdded(list: List<*>, fromIndex: Int, toIndex: Int)
        fun beforeItemRangeRemoved(list: List<*>, fromIndex: Int, toIndex: Int)
        fun onItemRangeRemoved(list: List<*>, fromIndex: Int, toIndex: Int)
    }

    /** An item that knows its neighbours in a linked list. */
    interface Listenable<T> {
        var previous: T?
        var next: T?
    }

    fun addCallback(callback: Callback) = callbacks.addCallback(callback)

    fun removeCallback(callback: Callback) = callbacks.remove(callback)

    private inline fun notifyCallbacks(call: Callback.() -> Unit) {
        for (callback in callbacks) {
            callback.call()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun updateLinks() {
        if (linked) {
            // Rewires every item on each change, so the cost grows with the list size. For [a, b,
            // c], b gets a and c, while a gets no previous and c no next. Items that are not
            // Listenable are skipped, but they still count as neighbours.
            for (index in 0 until size) {
                (get(index) as? Listenable<T>)?.let {
                    it.previous = if (index > 0) get(index - 1) else null
                    it.next = if (index + 1 < size) get(index + 1) else null
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun unlink(item: T) {
        // Clears the links of an item leaving the list, so it no longer points at its old
        // neighbours; an unlinked list leaves the item untouched.
        if (linked) {
            (item as? Listenable<T>)?.let {
                it.previous = null
                it.next = null
            }
        }
    }

    /** Replaces the whole content by [collection]. */
    open fun setAll(collection: List<T>) {
        val old = ArrayList(this)
        super.clear()
        super.addAll(collection)
        // The old items must be unlinked before updateLinks runs. Items kept in the new content
        // are first cleared and then relinked, whereas the other order would wipe their new links.
        old.forEach { unlink(it) }
        updateLinks()
        notifyCallbacks { onListChanged(this@DataSourceArrayList) }
    }

    fun swapAt(index1: Int, index2: Int) {
        val first = get(index1)
        // Swaps through super.set, so neither item is unlinked and no single set is reported; two
        // onItemChanged calls follow instead.
        super.set(index1, get(index2))
        super.set(index2, first)
        updateLinks()
        notifyCallbacks {
            onItemChanged(this@DataSourceArrayList, index1)
            onItemChanged(this@DataSourceArrayList, index2)
        }
    }

    override fun add(element: T): Boolean {
        super.add(element)
        updateLinks()
        // After the append, the new item sits at size - 1.
        notifyCallbacks { onItemAdded(this@DataSourceArrayList, size - 1) }
        return true
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        updateLinks()
        notifyCallbacks { onItemAdded(this@DataSourceArrayList, index) }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        // The start index is taken before the append: with 3 items, adding 2 reports the range 3
        // to 5. An empty collection changes nothing and sends no event.
        val fromIndex = size
        val changed = super.addAll(elements)
        if (changed) {
            updateLinks()
            notifyCallbacks { onItemRangeAdded(this@DataSourceArrayList, fromIndex, size) }
        }
        return changed
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val changed = super.addAll(index, elements)
        if (changed) {
            updateLinks()
            notifyCallbacks { onItemRangeAdded(this@DataSourceArrayList, index, index + elements.size) }
        }
        return changed
    }

    override fun set(index: Int, element: T): T {
        val previous = super.set(index, element)
        unlink(previous)
        updateLinks()
        notifyCallbacks { onItemChanged(this@DataSourceArrayList, index) }
        return previous
    }

    override fun removeAt(index: Int): T {
        // The before event fires while the item is still at index, so callbacks can still read it
        // there.
        notifyCallbacks { beforeItemRemoved(this@DataSourceArrayList, index) }
        val removed = super.removeAt(index)
        unlink(removed)
        updateLinks()
        notifyCallbacks { onItemRemoved(this@DataSourceArrayList, index) }
        return removed
    }

    override fun remove(element: T): Boolean {
        // Only the first equal item is removed, and it goes through removeAt, so the usual events
        // and unlinking apply.
        val index = indexOf(element)
        if (index < 0) {
            return false
        }
        removeAt(index)
        return true
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        notifyCallbacks { beforeItemRangeRemoved(this@DataSourceArrayList, fromIndex, toIndex) }
        // Items are unlinked before super.removeRange, while their indices still point at them.
        for (index in fromIndex until toIndex) {
            unlink(get(index))
        }
        super.removeRange(fromIndex, toIndex)
        updateLinks()
        notifyCallbacks { onItemRangeRemoved(this@DataSourceArrayList, fromIndex, toIndex) }
    }

    /**
     * Bulk removals report a single onListChanged, because the removed positions are not tracked.
     */
    override fun removeAll(elements: Collection<T>): Boolean = changedAll(super.removeAll(elements))

    override fun retainAll(elements: Collection<T>): Boolean = changedAll(super.retainAll(elements))

    override fun clear() {
        // No updateLinks call is needed after clearing, because no item is left to link.
        forEach { unlink(it) }
        super.clear()
        notifyCallbacks { onListChanged(this@DataSourceArrayList) }
    }

    private fun changedAll(changed: Boolean): Boolean {
        if (changed) {
            updateLinks()
            notifyCallbacks { onListChanged(this@DataSourceArrayList) }
        }
        return changed
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (linked) 1 else 0)
        dest.writeList(this)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceArrayList<*>> = object : Parcelable.Creator<DataSourceArrayList<*>> {
            // The element type is not known when reading from a Parcel, so the list is created
            // with Any? elements.
            override fun createFromParcel(parcel: Parcel): DataSourceArrayList<*> = DataSourceArrayList<Any?>(parcel)

            override fun newArray(size: Int): Array<DataSourceArrayList<*>?> = arrayOfNulls(size)
        }

        /** Reads a list written by [Parcel.writeList]. */
        @JvmStatic
        fun <T> readFromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceArrayList<T> {
            // This reads only the items, not the leading linked flag that writeToParcel writes,
            // and returns an unlinked list. It therefore pairs with a bare writeList.
            val list = DataSourceArrayList<T>()
            parcel.readList(list, loader)
            return list
        }
    }
}
