/*
 * Keeps a list of id items together with a HashMap from id to item, so items can be found by id
 * without scanning. Each add, set and remove override updates the map alongside the list, and
 * setAll and clear rebuild or empty it. When an id is already mapped, the first item registered
 * under it keeps the entry. Parcelling writes the list and then each map entry as id, item class
 * and value, and the Parcel constructor reads them back in that order; the static readers rebuild
 * a list from a size-prefixed parcel and fill the map through add.
 */
package ly.img.android.pesdk.ui.utils

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import multiid.IDsIdItem

/**
 * List of items that also keeps an index of its items by id.
 */
open class DataSourceIdItemList<TYPE : AbstractIdItem?> : DataSourceArrayList<TYPE> {
    /**
     * Items implementing IDsIdItem appear here under every id in their ids list; other items
     * appear under getId(), which may be null.
     */
    internal val idMap = HashMap<String?, TYPE>()

    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(parcel: Parcel) : super(parcel) {
        val idCount = parcel.readInt()
        for (idIndex in 0 until idCount) {
            val id = parcel.readString()
            // A null class marks a null item written by writeToParcel, so that entry is skipped
            // and never reaches idMap.
            val clazz = parcel.readSerializable() as Class<*>? ?: continue
            idMap[id] = parcel.readValue(clazz.classLoader) as TYPE
        }
    }

    constructor(collection: Collection<TYPE>) : super(collection)

    /**
     * The map is rebuilt from scratch so ids of items no longer in the list do not remain mapped.
     */
    override fun setAll(collection: List<TYPE>) {
        super.setAll(collection)
        idMap.clear()
        forEach { registerId(it) }
    }

    override fun add(element: TYPE): Boolean {
        registerId(element)
        return super.add(element)
    }

    override fun add(index: Int, element: TYPE) {
        registerId(element)
        super.add(index, element)
    }

    override fun addAll(elements: Collection<TYPE>): Boolean {
        val addAll = super.addAll(elements)
        elements.forEach { registerId(it) }
        return addAll
    }

    override fun addAll(index: Int, elements: Collection<TYPE>): Boolean {
        val addAll = super.addAll(index, elements)
        elements.forEach { registerId(it) }
        return addAll
    }

    @JvmOverloads
    fun findById(id: String?, deepSearch: Boolean = false): TYPE? {
        var result: TYPE? = idMap[id]
        if (result == null && deepSearch) {
            forEach {
                if (it is FolderItem) {
                    result = it.itemList.findById(id) as TYPE?
                    if (result != null) return result
                }
            }
        }
        return result
    }

    override fun clear() {
        idMap.clear()
        super.clear()
    }

    /**
     * Registration never overwrites: if id "a" already maps to item X, registering Y with id "a"
     * leaves X in place.
     */
    fun registerId(typedItemItem: TYPE) {
        if (typedItemItem is IDsIdItem) {
            for (id in typedItemItem.ids) {
                if (!idMap.containsKey(id)) {
                    idMap[id] = typedItemItem
                }
            }
        } else if (!idMap.containsKey(typedItemItem?.getId())) {
            idMap[typedItemItem?.getId()] = typedItemItem
        }
    }

    override fun contains(element: TYPE) = super.contains(element)

    override fun indexOf(element: TYPE) = super.indexOf(element)

    override fun lastIndexOf(element: TYPE) = super.lastIndexOf(element)

    /**
     * The element must not be null here, or the non-null assertion throws before anything is
     * removed.
     */
    override fun remove(element: TYPE): Boolean {
        idMap.remove(element!!.getId())
        return super.remove(element)
    }

    override fun set(index: Int, element: TYPE): TYPE {
        // The previous item's id is unmapped before the new item is registered, so the new item
        // can take over the same id.
        val prev = super.set(index, element)
        idMap.remove(prev?.getId())
        registerId(element)
        return prev
    }

    override fun removeAll(elements: Collection<TYPE>): Boolean {
        val removeAll = super.removeAll(elements)
        elements.forEach { if (it != null) idMap.remove(it.getId()) }
        return removeAll
    }

    override fun removeAt(index: Int): TYPE = super.removeAt(index).also { idMap.remove(it?.getId()) }

    /**
     * Ids are unmapped before super removes the range, because get(i) needs the elements still in
     * place; toIndex is exclusive.
     */
    override fun removeRange(fromIndex: Int, toIndex: Int) {
        for (i in fromIndex until toIndex) {
            val idItem = get(i)
            idMap.remove(idItem?.getId())
        }
        super.removeRange(fromIndex, toIndex)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        // The entry count comes first so the Parcel constructor knows how many id, class and value
        // groups follow.
        dest.writeInt(idMap.size)

        idMap.forEach { (id, item) ->
            dest.writeString(id)
            if (item != null) {
                dest.writeSerializable(item.javaClass)
                dest.writeValue(item)
            } else {
                dest.writeSerializable(null)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceIdItemList<*>> =
            object : Parcelable.Creator<DataSourceIdItemList<*>> {
                override fun createFromParcel(parcel: Parcel): DataSourceIdItemList<*> {
                    return DataSourceIdItemList<AbstractIdItem>(parcel)
                }

                override fun newArray(size: Int): Array<DataSourceIdItemList<*>?> {
                    return arrayOfNulls<DataSourceIdItemList<*>>(size)
                }
            }

        /**
         * Each element is preceded by a presence flag: zero adds a null element, anything else
         * reads it with the creator. A negative size stands for a null list, so null is returned.
         */
        @JvmStatic
        fun <T : AbstractIdItem> readFromParcel(
            parcel: Parcel,
            creator: Parcelable.Creator<T>
        ): DataSourceIdItemList<T>? {
            val size = parcel.readInt()
            if (size < 0) {
                return null
            }

            val dataSourceArrayList = DataSourceIdItemList<T>(size)

            for (i in 0 until size) {
                if (parcel.readInt() != 0) {
                    dataSourceArrayList.add(creator.createFromParcel(parcel))
                } else {
                    dataSourceArrayList.add(null as T)
                }
            }

            return dataSourceArrayList
        }

        @JvmStatic
        fun <T : AbstractIdItem> readFromParcelWithLoader(parcel: Parcel, loader: ClassLoader?): DataSourceIdItemList<T> {
            val size = parcel.readInt()
            if (size < 0) {
                throw RuntimeException("Is required to be not null")
            }

            val dataSourceArrayList = DataSourceIdItemList<T>(size)

            for (i in 0 until size) {
                dataSourceArrayList.add(parcel.readValue(loader) as T)
            }

            return dataSourceArrayList
        }
    }
}
