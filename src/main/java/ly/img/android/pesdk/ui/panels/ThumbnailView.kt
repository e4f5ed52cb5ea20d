/*
 * Draws the preview texture from RoxLoadOperation onto a full rectangle with a shape draw program,
 * after clearing to opaque black. When no preview texture exists, only the black clear is drawn.
 * While the view is attached, each frame posts a request for the next frame, so it keeps
 * redrawing.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import programs.GlProgramShapeDraw

import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView

import gl.quad.GlRect
import gl.quad.StageShape

/**
 * Texture view that draws the texture provided by [RoxLoadOperation].
 */
open class ThumbnailView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ImgLyUITextureView(context, attrs, defStyleAttr) {

  private val shape by SetupInit { GlRect(StageShape.DEFAULT_SHAPE, true) }
  private val shapeDrawProgram by SetupInit { GlProgramShapeDraw() }

  override fun initGl(): Boolean {
    return true
  }

  override fun drawContent() {
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

    val roxLoad = RoxLoadOperation.previewTexture
    if (roxLoad != null) {
      // The program is given the texture's source type before the shape is enabled with it and the
      // texture is bound.
      shapeDrawProgram.setSourceType(roxLoad.sourceType)
      shape.enable(shapeDrawProgram)
      shapeDrawProgram.setTexture(roxLoad)
      shape.draw()
      shape.disable()
    }
    // Posts requestDraw() to the view's thread while attached, so another frame follows this one.
    if (attached) {
      post { requestDraw() }
    }
  }
}
