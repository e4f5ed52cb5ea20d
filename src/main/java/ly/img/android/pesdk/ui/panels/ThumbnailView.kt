package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import al.o_2

import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView

import gl.quad.l_2
import gl.quad.m_2

/**
 * Texture view that draws the texture provided by [RoxLoadOperation].
 */
open class ThumbnailView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ImgLyUITextureView(context, attrs, defStyleAttr) {

  private val shape by ImgLyUITextureView.b_2 { l_2(m_2.C0, true) }
  private val shapeDrawProgram by ImgLyUITextureView.b_2 { o_2() }

  override fun g(): Boolean {
    return true
  }

  override fun l() {
    // Cleared to opaque black on every frame, so the view stays black when no load operation
    // exists.
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

    val roxLoad = RoxLoadOperation.a()
    if (roxLoad != null) {
      shapeDrawProgram.M(roxLoad.L())
      shape.h(shapeDrawProgram)
      shapeDrawProgram.P(roxLoad)
      shape.u()
      shape.g()
    }
    // Posts o() to the view's thread while h() holds, so another frame follows this one.
    if (h()) {
      post { o() }
    }
  }
}
