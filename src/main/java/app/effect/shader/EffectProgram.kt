/*
 * Draws a round stamp from the quad's texture coordinates alone, with no input texture; distance
 * is 0 at the centre and 1 at the middle of each edge. With a hardness of 0.5, alpha is 1 out to
 * half the radius and fades to 0 at the edge, and the corners stay clear.
 */
package app.effect.shader

import android.opengl.GLES20
import gl.quad.GlDrawCall
import glprogram.GlProgramSource
import marker.ProgramMarker

/**
 * Draws a round brush stamp over the whole target: opaque up to the hardness share of the radius,
 * fading out to the rim, in u_color (premultiplied).
 */
@ProgramMarker
@GlProgramSource(
    create = "GlProgramBase_Effect",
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
        uniform float u_hardness;
        uniform vec4 u_color;

        void main() {
            float distance = length(v_texCoord - vec2(0.5)) * 2.0;
            float alpha = 1.0 - smoothstep(min(u_hardness, 0.999), 1.0, distance);
            gl_FragColor = u_color * alpha;
        }
    """,
)
class EffectProgram : GlDrawCall() {
    private var hardnessLocation = -1
    private var colorLocation = -1

    override fun resetHandles() {
        hardnessLocation = -1
        colorLocation = -1
    }

    /**
     * Values of 1 or more are clamped to 0.999 in the shader to keep smoothstep's edges apart, so
     * even full hardness keeps a thin fade.
     */
    fun setHardness(hardness: Float) {
        if (hardnessLocation == -1) hardnessLocation = getUniformLocation("u_hardness")
        GLES20.glUniform1f(hardnessLocation, hardness)
    }

    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        if (colorLocation == -1) colorLocation = getUniformLocation("u_color")
        GLES20.glUniform4f(colorLocation, r, g, b, a)
    }
}
