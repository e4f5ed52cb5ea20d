package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Size
import effects.BubbleParticleRenderer
import effects.DustParticleRenderer
import effects.FrameRenderer
import effects.ParticleRenderer
import effects.SparkleParticleRenderer
import ly.img.android.pesdk.backend.decoder.ImageSource
import random.sampling.RandomListPicker
import random.sampling.RandomRangePicker
import random.sampling.addToPool
import obvilix.R

/**
 * Sunshine variant that uses a particle effect as its frame renderer and particle holder images as
 * its sources.
 */
open class ObviLixParticles : ObviLixSunshine {
  protected var currentParticle: FrameRenderer? = null

  /**
   * The init block runs after every constructor's super call, including the Parcel one. Any
   * multiRect values restored by the parent are therefore reset to 0.3 on all four sides.
   */
  init {
    padding.apply {
      setLeft(0.3f)
      setTop(0.3f)
      setRight(0.3f)
      setBottom(0.3f)
    }
  }

  /**
   * The same three renderer instances are shared across all picks.
   */
  private val particles = listOf(
    SparkleParticleRenderer(),
    BubbleParticleRenderer(),
    DustParticleRenderer()
  )
  protected val particleProvider = RandomListPicker<ParticleRenderer> { particles }
    .addToPool(listeners)
  /**
   * The inclusive range 0..2 matches the three branches of createSources. Widening it would reach
   * the throwing else branch.
   */
  private val randomizer = RandomRangePicker { IntRange(0, 2) }.addToPool(listeners)


  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)

  /**
   * Always returns exactly two sources, one pair per random branch.
   */
  @Size(2)
  override fun createSources(): Array<ImageSource> {
    return when (randomizer.pick()) {
      0 -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_01),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_02)
      )
      1 -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_03),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_04)
      )
      2 -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_05),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_06)
      )
      else -> throw RuntimeException("Random out of range")
    }
  }

  override val isUsingBorder: Boolean
    get() = false
  override val isCentered: Boolean
    get() = true

  /**
   * Draws one of the shared particle renderers at random. setFrameRenderer stores the chosen one
   * in currentParticle.
   */
  override fun pickFrameRenderer(): FrameRenderer? = particleProvider.pick()

  override fun setFrameRenderer(frameRenderer: FrameRenderer?) {
    currentParticle = frameRenderer
  }

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_permanent_marker",
      "imgly_font_cookie_regular",
      "imgly_font_cookie_regular",
      "imgly_font_montserrat_light"
    )
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixParticles> = object : Parcelable.Creator<ObviLixParticles> {
      override fun createFromParcel(source: Parcel): ObviLixParticles = ObviLixParticles(source)
      override fun newArray(size: Int): Array<ObviLixParticles?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_particles"
  }
}
