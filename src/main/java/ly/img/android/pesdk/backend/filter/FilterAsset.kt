package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import androidx.annotation.Keep
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import render.surface.BaseLayer

/**
 * The FilterAsset renders TextureApply effects
 */
open class FilterAsset : AbstractAsset {

  @Keep
  constructor(identifier: String) : super(identifier)
  open val alpha: Float = 1.0f
  open val intensity: Float = 0.0f

  /**
   * @see AbstractAsset.getConfigType
   */
  override fun getConfigType(): Class<out AbstractAsset> = FilterAsset::class.java

  /**
   * True for DuotoneFilterAsset and LutColorFilterAsset.
   */
  val isColorMapped get() = this is ColorMapped

  /**
   * must be called in the render thread!!!!
   */
  fun applyTexture(texture: BaseLayer) {
    // Setup runs once, on the first call. Only SetupInit objects created before then are
    // initialized; later ones never are.
    if (pendingSetup) {
      pendingSetup = false
      setupInits.forEach { it.initialize() }
      setupInits.clear()
      // Every registered SetupInit holds its value by the time this runs.
      onSetupComplete()
    }

    onApplyTexture(texture)
  }

  /**
   * must be called in the render thread!!!!
   */
  protected open fun onApplyTexture(texture: BaseLayer) {}

  /**
   * Called after all [SetupInit] values are initialized.
   *
   * must be called in the render thread!!!!
   */
  protected open fun onSetupComplete() {}

  /**
   * Property delegate whose initializer runs on the render thread during the first applyTexture.
   * Reading it earlier throws.
   */
  protected inner class SetupInit<T : Any>(var initializer: () -> T) {
    private var value: T? = null

    // Throws a NullPointerException while the value is not initialized yet.
    val initializedValue: T
      get() = value as T

    init {
      // Registration happens on construction, so declaring the delegate is enough to get it
      // initialized.
      setupInits.add(this)
    }

    internal fun initialize() {
      value = initializer()
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = initializedValue

    override fun toString(): String {
      return initializedValue.toString()
    }

  }

  protected var pendingSetup = true

  private val setupInits = mutableListOf<SetupInit<*>>()

  /**
   * @see AbstractAsset.describeContents
   */
  override fun describeContents() = 0

  constructor(source: Parcel) : super(source)

  interface ColorMapped

  companion object {
    /**
     * This is the none filter id. It´s the [NONE_FILTER_ID] String.
     *
     * @see NONE
     */
    const val NONE_FILTER_ID = "imgly_filter_none"

    /**
     * Shared instance that stands for no filter.
     */
    @JvmField
    val NONE = FilterAsset(NONE_FILTER_ID)

    /**
     * @see AbstractParcelable.CREATOR
     */
    @JvmField
    val CREATOR = createParcelCreator<FilterAsset>(
        ::FilterAsset)

  }
}
