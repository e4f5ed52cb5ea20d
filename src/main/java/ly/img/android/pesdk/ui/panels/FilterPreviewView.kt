/*
 * Chooses the shader by the filter's type and draws with it. A lookup-table filter runs through
 * Lut3dGlProgram, with its table in a texture that is uploaded only when the filter changes. A
 * duotone filter runs through DuoToneProgram with its light and dark colors. Any other case goes
 * to ThumbnailView's own drawing.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import app.effect.shader.DuoToneProgram
import app.effect.shader.Lut3dGlProgram

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation

import render.surface.GlImageTexture

/**
 * [ThumbnailView] that draws the preview texture of [RoxLoadOperation] through one filter, at full
 * intensity, as a filter list item shows it. A filter without a lookup table or duotone colours
 * draws the plain thumbnail.
 */
open class FilterPreviewView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ThumbnailView(context, attrs, defStyleAttr) {

  private val lutProgram by SetupInit { Lut3dGlProgram() }
  private val duotoneProgram by SetupInit { DuoToneProgram() }
  /**
   * Nearest filtering reads table texels without blending neighbours, and clamping keeps lookups
   * at the edges from wrapping to the opposite side.
   */
  private val lutTexture by SetupInit {
    GlImageTexture().apply { setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) }
  }

  /** The filter whose table [lutTexture] holds. */
  private var uploadedLut: LutColorFilterAsset? = null

  /**
   * Volatile, so a filter set on another thread is visible to the thread that runs drawContent.
   */
  @Volatile
  var filter: FilterAsset? = null
    private set

  fun setFilter(filter: FilterAsset) {
    this.filter = filter
  }

  fun refreshPreview() {
    requestDraw()
  }

  override fun drawContent() {
    // Read into a local once so the type checks and the draw all see the same filter, even if
    // setFilter runs meanwhile. A null filter takes the plain path.
    val filter = filter
    val preview = RoxLoadOperation.previewTexture
    if (preview == null || (filter !is LutColorFilterAsset && filter !is DuotoneFilterAsset)) {
      super.drawContent()
      return
    }
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    if (filter is LutColorFilterAsset) {
      // Uploads again only when a different table filter is drawn or the texture is not ready.
      // Drawing the same filter twice skips setBitmap the second time.
      if (uploadedLut != filter || !lutTexture.isReady) {
        lutTexture.setBitmap(filter.lutBitmap)
        uploadedLut = filter
      }
      lutProgram.setSourceType(preview.sourceType)
      lutProgram.useProgram()
      lutProgram.setTextureSize(filter.textureSize.toFloat())
      lutProgram.setHorizontalTiles(filter.horizontalTiles.toFloat())
      lutProgram.setVerticalTiles(filter.verticalTiles.toFloat())
      lutProgram.setIntensity(1f)
      lutProgram.setImage(preview)
      lutProgram.setLutTexture(lutTexture)
      lutProgram.draw()
    } else if (filter is DuotoneFilterAsset) {
      duotoneProgram.setSourceType(preview.sourceType)
      duotoneProgram.useProgram()
      duotoneProgram.setIntensity(1f)
      duotoneProgram.setLightColor(filter.lightColor)
      duotoneProgram.setDarkColor(filter.darkColor)
      duotoneProgram.setImage(preview)
      duotoneProgram.draw()
    }
    // Posts another draw to the UI thread after every filtered draw while attached, so a filtered
    // preview keeps redrawing. The plain path returned earlier and posts none.
    if (attached) {
      post { requestDraw() }
    }
  }
}
