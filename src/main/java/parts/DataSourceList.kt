/*
 * Keeps a derived list in step with its source by rebuilding it entirely on every change callback
 * rather than patching single items.
 */
package parts

import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A list that follows a source list: one item per source element, made by itemOf, then
 * extraCount items made by extraOf from their index among them. It is made again whenever the
 * source, if it is a DataSourceArrayList, changes.
 */
class DataSourceList<S, T>(
    private val source: List<S>,
    private val extraOf: ((Int) -> T)?,
    private val extraCount: Int,
    private val itemOf: (S) -> T,
) : DataSourceArrayList<T>(), DataSourceArrayList.Callback {

    /**
     * Registers only when the source is a DataSourceArrayList; any other list is read once here
     * and never followed again.
     */
    init {
        (source as? DataSourceArrayList<*>)?.addCallback(this)
        update()
    }

    private fun update() {
        // When extraOf is null, extraCount is ignored. Otherwise List calls extraOf with 0 up to
        // extraCount - 1, so source [a, b] with extraCount 2 gives [itemOf(a), itemOf(b),
        // extraOf(0), extraOf(1)]. A negative extraCount throws IllegalArgumentException.
        val extras = if (extraOf != null) List(extraCount, extraOf) else emptyList()
        // itemOf runs again for every element on each change, even when only one element changed.
        setAll(source.map(itemOf) + extras)
    }

    override fun onListChanged(list: List<*>) = update()

    override fun onItemChanged(list: List<*>, index: Int) = update()

    override fun onItemAdded(list: List<*>, index: Int) = update()

    /**
     * The before-removal callbacks do nothing; the rebuild waits for the matching after-removal
     * call.
     */
    override fun beforeItemRemoved(list: List<*>, index: Int) = Unit

    override fun onItemRemoved(list: List<*>, index: Int) = update()

    override fun onItemRangeAdded(list: List<*>, fromIndex: Int, toIndex: Int) = update()

    override fun beforeItemRangeRemoved(list: List<*>, fromIndex: Int, toIndex: Int) = Unit

    override fun onItemRangeRemoved(list: List<*>, fromIndex: Int, toIndex: Int) = update()
}
