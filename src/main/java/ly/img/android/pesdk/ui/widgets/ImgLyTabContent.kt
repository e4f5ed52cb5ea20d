/*
 * A tab page whose title comes from the tabTitle styled attribute, falling back to "[Unknown]".
 * The title is wrapped in a TitleDataSource item so the tab bar's list can show it.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet

import app.resources.ResourceIds

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.panels.item.AbstractItem

class ImgLyTabContent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr) {

  val title: String
  val titleData: TitleDataSource

  /**
   * List item for one tab title, shown with the tab_title layout and selectable.
   */
  class TitleDataSource(name: String) : AbstractItem(name) {

    override fun getLayout(): Int = ResourceIds.Layout.tab_title

    override fun isSelectable(): Boolean = true

    // PARCELABLE /////////////////////////////////////////////////////////////////////////////////

    override fun writeToParcel(dest: Parcel, flags: Int) {
      // Only the name is written; CREATOR rebuilds the item from it and turns a null string into
      // an empty name.
      dest.writeString(name)
    }

    override fun hashCode(): Int = name?.hashCode() ?: 0

    /**
     * Items with the same name are equal, which matches hashCode being based on the name alone.
     */
    override fun equals(other: Any?): Boolean {
      return name == (other as? TitleDataSource)?.name
    }

    companion object {

      @JvmField
      val CREATOR: Parcelable.Creator<TitleDataSource> = object : Parcelable.Creator<TitleDataSource> {
        override fun createFromParcel(source: Parcel) = TitleDataSource(source.readString() ?: "")

        override fun newArray(size: Int) = arrayOfNulls<TitleDataSource>(size)

      }
    }

  }

  init {
    val array = context.theme.obtainStyledAttributes(attrs,
        ResourceIds.Styleable.TabContent,
        defStyleAttr, 0)

    title = array.getString(ResourceIds.Styleable.TabContent_tabTitle) ?: "[Unknown]"

    // Recycled once the title is read; the array must not be used after this.
    array.recycle()

    titleData = TitleDataSource(title)
  }

}
