/*
 * Describes a lookup-table color filter whose table is an image split into a grid of verticalTiles
 * by horizontalTiles tiles, with textureSize the edge length of that image. A textureSize of -1
 * means unknown and is filled in lazily: the getter reads the image source width off the UI
 * thread, and lutBitmap uses the loaded bitmap's width. lutBitmap also logs when the tile grid or
 * image size looks inconsistent. Parcel data is written as tiles, size, then image source, and the
 * Parcel constructor reads it back in that same order.
 */
package ly.img.android.pesdk.backend.filter

import android.graphics.Bitmap
import android.os.Parcel
import android.util.Log
import androidx.annotation.IntRange
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The LutColorFilterAsset describes an enhancement for the photos / images by replacing the color.
 */
open class LutColorFilterAsset : FilterAsset, FilterAsset.ColorMapped {

  @Deprecated(message = "Use lutBitmap instead ",
      replaceWith = ReplaceWith("lutBitmap"))
  val bitmap: Bitmap
    get() = lutImageSource.getBitmap()!!

  val lutBitmap: Bitmap
    get() {
      // Throws if the image source yields no bitmap.
      val bitmap = lutImageSource.getBitmap()!!

      // On the UI thread the getter returns -1 unchanged, so this is where the size is taken from
      // the bitmap instead.
      if (textureSize == -1) {
        this.textureSize = bitmap.width
      }

      // For example, 8 by 8 tiles in a 512 image pass (64 tiles, 8 is at most 128), while 16 by 17
      // tiles give 272, which exceeds 256 and is logged.
      if ((verticalTiles * horizontalTiles > 256
              || verticalTiles > textureSize / 4
              || horizontalTiles > textureSize / 4)) {
        Log.i("Lut",
            "Warning: ColorLut configuration seems to be wrong")
      }
      // The image must be square with edge textureSize; a 512 by 256 bitmap with textureSize 512
      // is logged as an error but still returned.
      if ((textureSize != bitmap.width || textureSize != bitmap.height)) {
        Log.e("Lut",
            "Error: ColorLut bitmap image size do not match \"textureSize\" configuration. The result will be wrong or in bad quality!")
      }
      return bitmap
    }

  /**
   * alpha2 is fixed at 1.0 and intensity2 is mutable with default 0.0; together they back the
   * alpha and intensity overrides below.
   */
  val alpha2: Float = 1.0f

  var intensity2: Float = DEFAULT_INTENSITY

  constructor(identifier: String?,
              lutImageSource: ImageSource,
              @IntRange(from = 2, to = 32) vTiles: Int,
              @IntRange(from = 2, to = 32) hTiles: Int) : super(identifier!!) {
    this.lutImageSource = lutImageSource
    this.verticalTiles = vTiles
    this.horizontalTiles = hTiles
    // -1 marks the size as unknown until the textureSize getter or lutBitmap resolves it.
    this.textureSize = -1
  }

  constructor(identifier: String?,
              lutImageSource: ImageSource,
              @IntRange(from = 2, to = 32) vTiles: Int,
              @IntRange(from = 2, to = 32) hTiles: Int,
              @IntRange(from = 64, to = 4096) textureSize: Int) : super(identifier!!) {
    this.lutImageSource = lutImageSource
    this.verticalTiles = vTiles
    this.horizontalTiles = hTiles
    this.textureSize = textureSize

    // Kotlin's infix and binds looser than minus, so this is (size - 1) and size: 512 gives 511
    // and 512, which is 0 and passes, while 500 gives 496 and throws.
    if (textureSize - 1 and textureSize != 0) {
      throw RuntimeException(
          "TextureSize must be pow of 2!: 64, 128, 256, 512, 1024, 2048, 4096")
    }

    if (vTiles * hTiles > 256
        || vTiles > textureSize / 4
        || hTiles > textureSize / 4) {
      Log.i("Lut",
          "Warning: ColorLut configuration seems to be wrong")
    }
  }

  /**
   * @see AbstractAsset.equals
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    other as LutColorFilterAsset

    // Compares only the tile counts and image source; identifier, textureSize and intensity play
    // no part.
    if (verticalTiles != other.verticalTiles) return false
    if (horizontalTiles != other.horizontalTiles) return false
    if (lutImageSource != other.lutImageSource) return false

    return true
  }

  /**
   * @see AbstractAsset.hashCode
   */
  override fun hashCode(): Int {
    // Built from the same three fields as equals, so equal assets share a hash.
    var result = verticalTiles
    result = 31 * result + horizontalTiles
    result = 31 * result + lutImageSource.hashCode()
    return result
  }

  override val intensity: Float
    get() = intensity2

  override val alpha: Float
    get() = alpha2

  /**
   * The image that contains the color lookup table.
   */
  lateinit var lutImageSource: ImageSource
    private set

  /**
   * The [verticalTiles] represents the amount of verticalTiles inside the [lutImageSource] picture for one axis
   */
  var verticalTiles: Int = 0
    private set

  /**
   * The [horizontalTiles] represents the amount of horizontalTiles inside the [lutImageSource] picture for one axis
   */
  var horizontalTiles = 0
    private set

  /**
   * The [textureSize] represents the resolution of the [lutImageSource] picture for one axis.
   * -1 means it is read from the [lutImageSource] when first needed.
   */
  var textureSize = 0
    private set
    get() {
      // Resolution needs the image source's size, which is skipped on the UI thread; callers there
      // may still see -1.
      if (field == -1) {
        if (ThreadUtils.thisIsUiThread())
          return field
        field = lutImageSource.getSize().width
      }
      return field
    }

  /**
   * @see AbstractParcelable.writeToParcel
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(verticalTiles)
    dest.writeInt(horizontalTiles)
    // Reads through the getter, so off the UI thread a pending -1 is resolved before it is
    // written.
    dest.writeInt(textureSize)
    dest.writeParcelable(lutImageSource, flags)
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
    verticalTiles = source.readInt()
    horizontalTiles = source.readInt()
    textureSize = source.readInt()
    // Throws if the Parcel holds a null image source.
    lutImageSource = source.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
  }

  companion object {

    const val DEFAULT_INTENSITY = 0.0f
    const val DEFAULT_ALPHA = 1.0f

    @JvmField
    /**
     * @see AbstractParcelable.getCreator
     */
    val CREATOR = createParcelCreator(
        ::LutColorFilterAsset)
  }
}
