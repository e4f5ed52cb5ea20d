package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.layout.Easing as LoopMath

/**
 * Settings class that keeps the image, size, inset and alignment of the watermark.
 */
open class WatermarkSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * The image that is used as watermark.
   */
  var image: ImageSource? by SettingsProperty<ImageSource?>(
    null,
    ImageSource::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(Keys.IMAGE),
    null,
    null,
    null,
    null,
    null
  )

  /**
   * The size of the watermark from 0 to 1.
   * 1 => 100%
   */
  var sizeValue: Float by SettingsProperty(
    0.2f,
    Float::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(Keys.SIZE),
    null,
    null,
    null,
    null,
    null
  )

  /**
   * The inset of the watermark from 0 to 0.5.
   * 0.2 => 20%
   */
  var insetValue: Float by SettingsProperty(
    0.05f,
    Float::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(Keys.INSET),
    null,
    null,
    null,
    null,
    null
  )

  /**
   * The alignment of the watermark.
   */
  var alignment: Alignment by SettingsProperty(
    Alignment.TOP_RIGHT,
    Alignment::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf(Keys.ALIGNMENT),
    null,
    null,
    null,
    null,
    null
  )

  /**
   * The inset of the watermark from 0 to 0.5, values outside are clamped.
   */
  var inset: Float
    get() = insetValue
    set(inset) {
      // Example: 0.7 is stored as 0.5 and -0.1 as 0. Writing insetValue directly skips this clamp.
      insetValue = LoopMath.clamp(inset, 0f, 0.5f)
    }


  /**
   * The size of the watermark from 0 to 1, values outside are clamped.
   */
  var size: Float
    get() = sizeValue
    set(size) {
      // Example: 1.5 is stored as 1 and -0.2 as 0. Writing sizeValue directly skips this clamp.
      sizeValue = LoopMath.clamp(size, 0f, 1f)
    }

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()

  /**
   * Defines the different alignments for the watermark
   *
   * @see alignment
   */
  enum class Alignment {
    /**
     * Aligns the logo to the center
     */
    CENTER,
    /**
     * Aligns the logo to the top left
     */
    TOP_LEFT,
    /**
     * Aligns the logo to the top right
     */
    TOP_RIGHT,
    /**
     * Aligns the logo to the bottom left
     */
    BOTTOM_LEFT,
    /**
     * Aligns the logo to the bottom right
     */
    BOTTOM_RIGHT

  }

  companion object {

    /**
     * Required by Parcelable. It rebuilds the settings through the parcel constructor. The
     * no-argument constructor passes null instead.
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<WatermarkSettings> {
      override fun createFromParcel(source: Parcel) = WatermarkSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<WatermarkSettings>(size)
    }
  }

  @ConstantsHolder
  object Keys {
    /**
     * Each key below is prefixed with this tag, for example "WatermarkSettings.IMAGE", and is
     * passed to the matching SettingsProperty.
     */
    const val TAG = "WatermarkSettings"
    /**Event name of [image]*/
    const val IMAGE = "$TAG.IMAGE"
    /**Event name of [sizeValue]*/
    const val SIZE = "$TAG.SIZE"
    /**Event name of [insetValue]*/
    const val INSET = "$TAG.INSET"
    /**Event name of [alignment]*/
    const val ALIGNMENT = "$TAG.ALIGNMENT"
  }
}
