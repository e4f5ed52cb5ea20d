/*
 * Shows several crop aspect items as one toggle entry, with currentIndex choosing which one is
 * visible. Id, name and asset lookups pass through to the item at that index. next moves the index
 * forward in a cycle, and selectById jumps to the position stored for an id in a lazily built map.
 * Parceling writes the superclass state and then the item list, and the parcel constructor reads
 * them back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import cropresources.CropResourceIds
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.CropViewHolder
import ly.img.android.pesdk.utils.DataSourceArrayList
import toggle.ToggleItem

open class ToggleAspectItem : CropAspectItem, ToggleItem<CropAspectItem> {

  private val items: List<CropAspectItem>

  /**
   * Position of the shown item in items. Only next and selectById change it, and equals and
   * hashCode ignore it.
   */
  var currentIndex = 0

  // Maps the id of each item to its position in items.
  private val idIndexMap: HashMap<String, Int> by lazy {
    val map = HashMap<String, Int>(items.size)
    items.forEachIndexed { index, i ->
      map[i.id] = index
    }
    map
  }

  /**
   * The superclass id comes from the first item, so an empty list throws
   * IndexOutOfBoundsException.
   */
  constructor(items: List<CropAspectItem>) : super(items[0].id) {
    this.items = items
  }

  constructor(vararg items: CropAspectItem) : this(items.toList())

  override fun next() {
    // Wraps around, so with three items the index goes 0, 1, 2, then back to 0.
    currentIndex = (currentIndex + 1) % items.size
  }

  override fun getCurrentItem() = items[currentIndex]

  override fun getId() = items[currentIndex].id

  override fun getIds() = idIndexMap.keys

  override fun getName() = items[currentIndex].name

  override fun isSelectable() = true

  override fun selectById(id: String) {
    // An id that is not in the map leaves the current item unchanged. If two items share an id,
    // the map holds the later position.
    currentIndex = idIndexMap[id] ?: currentIndex
  }

  override fun containsId(id: String?) = idIndexMap.containsKey(id)

  override fun <T : AbstractAsset?> getAsset(configMap: ConfigMap<T>?): T = items[currentIndex].getAsset(configMap)

  override fun resolveName(cropAspectMap: ConfigMap<CropAspectAsset>): String? {
    // This reads name through the overridden getter, so it checks the current item. When that name
    // is absent, a label such as 16 : 9 is built from the asset's width and height.
    if (name == null) {
      getAsset(cropAspectMap)?.let {
        name = "${it.width} : ${it.height}"
      }
    }
    return super.getName()
  }

  override fun getLayout() = CropResourceIds.Layout.toggleAspectItem

  override fun getViewHolderClass(): Class<out ItemAdapter.ItemViewHolder<*, *>> {
    return CropViewHolder::class.java
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as ToggleAspectItem

    if (items != other.items) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + items.hashCode()
    return result
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeList(items)
  }

  companion object CREATOR : Parcelable.Creator<ToggleAspectItem> {
    override fun createFromParcel(parcel: Parcel) = ToggleAspectItem(parcel)

    override fun newArray(size: Int) = arrayOfNulls<ToggleAspectItem>(size)
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    items = DataSourceArrayList.readFromParcel(parcel, CropAspectItem::class.java.classLoader)
  }
}
