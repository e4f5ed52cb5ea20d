/*
 * Draws a texture unchanged: the vertex shader passes positions and coordinates through, and the
 * fragment shader copies the sampled colour, premultiplied alpha included, to the output.
 * setTexture binds the texture to unit 0 and looks up the u_image location once, until
 * resetHandles sets it back to -1. BaseLayer.drawFrame and GlFrameBufferTexture.draw draw through
 * it this way.
 */
package programs

import android.opengl.GLES20
import gl.quad.GlDrawCall
import glprogram.GlProgramSource
import marker.ProgramMarker
import render.surface.BaseLayer

/**
 * Draws a texture onto a shape (premultiplied colours, as the textures hold them).
 */
@ProgramMarker
@GlProgramSource(
    create = "GlProgramBase_ShapeDraw",
    vertexShaderCode = """
        attribute vec4 a_position;
        attribute vec4 a_texCoord;

        varying highp vec2 v_texCoord;

        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
        }
    """,
    fragmentShaderCode = """
        precision mediump float;

        varying vec2 v_texCoord;
        uniform #INPUT_TYPE u_image;

        void main() {
            gl_FragColor = texture2D(u_image, v_texCoord);
        }
    """,
)
class GlProgramShapeDraw : GlDrawCall() {
    private var imageLocation = -1

    override fun resetHandles() {
        imageLocation = -1
    }

    fun setTexture(texture: BaseLayer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image")
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
    }
}
