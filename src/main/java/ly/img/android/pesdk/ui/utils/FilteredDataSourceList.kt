/*
 * Keeps a filtered view of another DataSourceArrayList, in the same relative order, for element
 * types without ids. It listens to the source as a callback: added items are filtered and slotted
 * in, changed items are re-checked, and removed items are dropped before the source loses them.
 * Setting a new source or filter rebuilds the view, and refilter can also be called directly.
 */
package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.utils.DataSourceArrayList

class FilteredDataSourceList<T> : DataSourceArrayList<T>(), DataSourceArrayList.Callback {
    var sourceList = DataSourceArrayList<T>()
        set(value) {
            // Moves the callback to the new source and refilters the current content.
            if (field !== value) {
                field.removeCallback(this)
                field = value
                value.addCallback(this)
                refilter()
            }
        }

    var filter: Filter<T>? = null
        set(value) {
            field = value
            refilter()
        }

    /**
     * Finds the closest preceding source element present in this list and inserts after it; for
     * source [X, Y, Z] where only Y is held, Z lands at index 1, and X lands at index 0 because
     * nothing precedes it.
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
     * Adds missing matches in source order, removes held elements the filter rejects, then removes
     * any held element the source no longer contains.
     */
    fun refilter() {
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
     * When a filter is set and rejects the new element, it is removed here if held; otherwise it
     * is slotted next to its source neighbours.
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
     * removeMissing runs before the check so leftovers from earlier source edits are gone before
     * the changed position is evaluated.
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

    /**
     * Called while the element is still in the source, which is why the index lookup still finds
     * it.
     */
    override fun beforeItemRemoved(element: List<*>, index: Int) {
        remove(sourceList[index])
    }

    override fun onItemRangeRemoved(element: List<*>, fromIndex: Int, toIndex: Int) {}

    override fun beforeItemRangeRemoved(element: List<*>, fromIndex: Int, toIndex: Int) {
        for (i in fromIndex until toIndex) {
            remove(sourceList[i])
        }
    }

    override fun onListChanged(element: List<*>) {
        refilter()
    }

    /**
     * Each index in the exclusive range is handled like a single add, lowest first.
     */
    override fun onItemRangeAdded(element: List<*>, fromIndex: Int, toIndex: Int) {
        for (i in fromIndex until toIndex) {
            onItemAdded(element, i)
        }
    }

    fun interface Filter<T> {
        fun accept(item: T): Boolean
    }
}
