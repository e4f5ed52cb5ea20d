package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CanvasSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * If set to true, sprites can be moved without being selected first.
   */
  var moveSpritesWithoutSelection: Boolean by SettingsProperty(
    defaultValue = false,
    revertStrategy = RevertStrategy.PRIMITIVE
  )

  /**
   * If set to true, sprites are selected automatically when they are touched.
   */
  var autoSelectSprites: Boolean by SettingsProperty(
    defaultValue = true,
    revertStrategy = RevertStrategy.PRIMITIVE
  )

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  companion object {
    // Required by Parcelable; it restores an instance through the parcel constructor.
    @JvmField
    val CREATOR: Parcelable.Creator<CanvasSettings> = object : Parcelable.Creator<CanvasSettings> {
      override fun createFromParcel(source: Parcel): CanvasSettings = CanvasSettings(source)

      override fun newArray(size: Int): Array<CanvasSettings?> = arrayOfNulls(size)
    }
  }
}
