/*
 * Mirrors a source DataSourceArrayList, keeping only the elements that pass the optional filter,
 * in the source's relative order, while also keeping the id index of its parent class. It
 * registers itself as a callback on the source and reacts to adds, changes and removals. Removals
 * are handled in the before-callbacks, while sourceList[index] still holds the element. Replacing
 * the source or the filter runs a full refilter.
 */
package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class FilteredDataSourceIdItemList<T : AbstractIdItem> : DataSourceIdItemList<T>(),
    DataSourceArrayList.Callback {
    var sourceList = DataSourceArrayList<T>()
        set(value) {
            // The callback moves to the new source, and the content is refiltered.
            if (field !== value) {
                field.removeCallback(this)
                field = value
                value.addCallback(this)
                refilter()
            }
        }

    var filter: ItemFilter<T>? = null
        set(value) {
            field = value
            refilter()
        }

    /**
     * The element is placed right after the nearest earlier source element already held here, or
     * at the front if there is none. Example: with source [A, B, C] and only A held, inserting C
     * skips the absent B, finds A at 0 and adds C at index 1.
     */
    private fun insertSorted(index: Int) {
        val element = sourceList[index]

        for (i in index - 1 downTo 0) {
            val indexOf = indexOf(sourceList[i])
            if (indexOf > -1) {
                add(indexOf + 1, element)
                return
            }
        }

        add(0, element)
    }

    /**
     * Walks the source in order, adding matches that are missing and removing held non-matches,
     * then drops elements that are no longer in the source at all.
     */
    private fun refilter() {
        for (i in 0 until sourceList.size) {
            val element = sourceList[i]
            val include = contains(element)
            val matchesFilter = ((filter == null || filter?.accept(element) == true))
            if (matchesFilter && !include) {
                insertSorted(i)
            } else if (!matchesFilter && include) {
                remove(element)
            }
        }

        removeMissing()
    }

    /**
     * Clear all elements that missing in source, but are not removed in this
     */
    private fun removeMissing() {
        val size = size
        var i = 0
        while (i < size) {
            try {
                if (!sourceList.contains(get(i))) {
                    removeAt(i)
                    i--
                }
            } catch (ignore: Exception) {
            }
            i++
        }
    }

    override fun onItemRemoved(element: List<*>, index: Int) {}

    /**
     * A rejected element is removed in case it is already held; an accepted one is inserted in
     * source order.
     */
    override fun onItemAdded(element: List<*>, index: Int) {
        val t = sourceList[index]
        if (filter != null && filter?.accept(t) != true) {
            remove(t)
        } else {
            insertSorted(index)
        }
    }

    /**
     * Stale elements are cleared first, then the changed position is added or removed according to
     * the filter.
     */
    override fun onItemChanged(element: List<*>, index: Int) {

        removeMissing()

        val t = sourceList[index]
        val include = contains(t)
        val matchesFilter = ((filter == null || filter?.accept(t) == true))
        if (matchesFilter && !include) {
            insertSorted(index)
        } else if (!matchesFilter && include) {
            remove(t)
        }
    }

    override fun beforeItemRemoved(element: List<*>, index: Int) {
        remove(sourceList[index])
    }

    override fun onItemRangeRemoved(element: List<*>, fromIndex: Int, toIndex: Int) {}

    /**
     * Runs before the source drops the range, so sourceList[i] still resolves to each element
     * being removed; toIndex is exclusive.
     */
    override fun beforeItemRangeRemoved(element: List<*>, fromIndex: Int, toIndex: Int) {
        for (i in fromIndex until toIndex) {
            remove(sourceList[i])
        }
    }

    override fun onListChanged(element: List<*>) {
        refilter()
    }

    /**
     * Positions are handled one at a time in ascending order, so each insertion can find the
     * earlier ones already placed.
     */
    override fun onItemRangeAdded(element: List<*>, fromIndex: Int, toIndex: Int) {
        for (i in fromIndex until toIndex) {
            onItemAdded(element, i)
        }
    }

    fun interface ItemFilter<T> {
        fun accept(item: T): Boolean
    }
}
