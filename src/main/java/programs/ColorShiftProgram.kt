/*
 * Undoes premultiplied alpha for a texture: the fragment shader divides rgb by alpha, floored at
 * EPSILON so a fully transparent pixel does not divide by zero, and keeps alpha, so (0.25, 0.1, 0,
 * 0.5) becomes (0.5, 0.2, 0, 0.5). setUniformImage binds the texture to unit 0 and caches the
 * u_image location until resetHandles clears it.
 */
package programs

import android.opengl.GLES20
import gl.quad.GlDrawCall
import glprogram.GlProgramSource
import marker.ProgramMarker
import render.surface.BaseLayer

/**
 * Prepares image data for the encoders: turns the premultiplied colours of a texture back into
 * straight ones.
 */
@ProgramMarker
@GlProgramSource(
    create = "GlProgramBase_ColorShift",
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

        const float EPSILON = 0.000001;

        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
            gl_FragColor = vec4(color.rgb / max(color.a, EPSILON), color.a);
        }
    """,
)
class ColorShiftProgram : GlDrawCall() {
    /**
     * -1 means the location has not been looked up since the last resetHandles; the next
     * setUniformImage fetches it.
     */
    private var imageLocation = -1

    override fun resetHandles() {
        imageLocation = -1
    }

    fun setUniformImage(texture: BaseLayer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image")
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
    }
}
