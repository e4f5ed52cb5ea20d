/*
 * Binds a chunk texture to unit 0 and sets a colour; the shader multiplies that colour by the
 * texture's alpha alone, so the texture's colour channels are ignored. For example, a colour of
 * (1,0,0,1) over a coverage of 0.5 gives (0.5,0,0,0.5).
 */
package app.effect.shader

import android.opengl.GLES20
import gl.quad.GlDrawCall
import glprogram.GlProgramSource
import marker.ProgramMarker
import render.surface.BaseLayer

/**
 * Draws a painted brush chunk: the chunk texture's coverage (its alpha) in u_color (premultiplied).
 */
@ProgramMarker
@GlProgramSource(
    create = "GlProgramBase_ChunkDraw",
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
        uniform vec4 u_color;

        void main() {
            gl_FragColor = u_color * texture2D(u_image, v_texCoord).a;
        }
    """,
)
class ChunkDrawProgram : GlDrawCall() {
    /**
     * Uniform locations stay -1 until first set; resetHandles returns them to -1, so the next
     * setter looks them up again in the current program.
     */
    private var imageLocation = -1
    private var colorLocation = -1

    override fun resetHandles() {
        imageLocation = -1
        colorLocation = -1
    }

    fun setChunkTexture(texture: BaseLayer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image")
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
    }

    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        if (colorLocation == -1) colorLocation = getUniformLocation("u_color")
        GLES20.glUniform4f(colorLocation, r, g, b, a)
    }
}
