/*
 * Describes a duotone filter defined by two colors held as Int values, lightColor and darkColor.
 * It is marked ColorMapped and reports a fixed intensity and alpha of 0.5. It extends the
 * superclass's equality, hashing and Parcel data with both colors; the Parcel constructor must
 * read them in the order writeToParcel writes them.
 */
package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import ly.img.android.pesdk.backend.model.config.AbstractAsset

open class DuotoneFilterAsset : FilterAsset, FilterAsset.ColorMapped {

  var lightColor: Int
  var darkColor: Int

  constructor(
      id: String,
      lightColor: Int,
      darkColor: Int
  ) : super(id) {
    this.lightColor = lightColor
    this.darkColor = darkColor
  }

  /**
   * @see AbstractAsset.equals
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Because this compares exact runtime classes, an instance of a subclass never equals a plain
    // DuotoneFilterAsset.
    if (other == null || javaClass != other.javaClass) return false

    other as DuotoneFilterAsset

    return super.equals(other) && lightColor == other.lightColor && darkColor == other.darkColor
  }

  /**
   * @see AbstractAsset.hashCode
   */
  override fun hashCode(): Int {
    var result = super.hashCode()
    // Folds the two colors into the superclass hash so that equal assets by equals also hash
    // alike.
    result = 31 * result + lightColor
    result = 31 * result + darkColor
    return result
  }

  /**
   * Fixed value that ignores the colors, unlike the LUT filter's settable intensity.
   */
  override val intensity: Float
    get() = DEFAULT_INTENSITY

  override val alpha: Float
    get() = DEFAULT_ALPHA

  /**
   * @see AbstractParcelable.writeToParcel
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Written after the superclass fields, light before dark, matching the reads in the Parcel
    // constructor.
    dest.writeInt(lightColor)
    dest.writeInt(darkColor)
  }

  /**
   * @see AbstractAsset.getConfigType
   */
  override fun getConfigType(): Class<out AbstractAsset> = FilterAsset::class.java

  /**
   * @see AbstractParcelable.describeContents
   */
  override fun describeContents() = 0

  constructor(source: Parcel) : super(source) {
    lightColor = source.readInt()
    darkColor = source.readInt()
  }

  companion object {

    const val DEFAULT_INTENSITY = 0.5f
    const val DEFAULT_ALPHA = 0.5f

    @JvmField
        /**
         * @see AbstractParcelable.getCreator
         */
    val CREATOR = createParcelCreator(
        ::DuotoneFilterAsset)

  }
}
