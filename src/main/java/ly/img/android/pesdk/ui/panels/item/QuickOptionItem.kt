/*
 * An option entry with a string name and an icon, drawn with the quick-option row layout. It adds
 * no fields, so parceling relies on the parent alone and the CREATOR simply rebuilds through the
 * parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import uicore.R

open class QuickOptionItem : OptionItem {

  constructor(id: Int, @StringRes name: Int, icon: ImageSource) : super(id, name, icon)

  override fun getLayout(): Int =
    R.layout.imgly_list_item_quick_option

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<QuickOptionItem> = object : Parcelable.Creator<QuickOptionItem> {
        override fun createFromParcel(source: Parcel) = QuickOptionItem(source)
        override fun newArray(size: Int) = arrayOfNulls<QuickOptionItem>(size)
    }
  }
}
