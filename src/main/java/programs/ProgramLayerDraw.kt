/*
 * Composites an overlay texture onto the layer beneath it. Both samples are un-premultiplied, with
 * zero alpha giving black. The overlay colour is blended with the base by the chosen mode, and the
 * base is moved toward that blend by overlay alpha times intensity. The result is then
 * premultiplied again with the layer's alpha, so the output alpha is always the layer's. The four
 * uniform locations are looked up on first use and cached until resetHandles. u_image uses texture
 * unit 0 and u_layer uses unit 1, so both stay bound at once.
 */
package programs

import android.opengl.GLES20
import app.editor.types.BlendMode
import gl.quad.GlDrawCall
import glprogram.GlProgramSource
import marker.ProgramMarker
import render.surface.BaseLayer

/**
 * Draws an overlay image over the layer below it (u_layer, read at the target position), mixed in
 * by a blend mode and an intensity. Colours are premultiplied.
 */
@ProgramMarker
@GlProgramSource(
    create = "GlProgramBase_LayerDraw",
    vertexShaderCode = """
        attribute vec4 a_position;
        attribute vec4 a_texCoord;
        attribute vec4 a_backgroundTexCoord;

        varying highp vec2 v_texCoord;
        varying highp vec2 v_backgroundTexCoord;

        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
            v_backgroundTexCoord = a_backgroundTexCoord.xy;
        }
    """,
    fragmentShaderCode = """
        precision mediump float;

        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
        uniform #INPUT_TYPE u_image;
        uniform sampler2D u_layer;
        uniform float u_intensity;
        uniform int u_blendMode;

        float softLight(float b, float s) {
            return s < 0.5 ? b - (1.0 - 2.0 * s) * b * (1.0 - b) : b + (2.0 * s - 1.0) * ((b < 0.25 ? ((16.0 * b - 12.0) * b + 4.0) * b : sqrt(b)) - b);
        }

        vec3 blend(vec3 b, vec3 s) {
            if (u_blendMode == 1) return mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, b));
            if (u_blendMode == 2) return mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, s));
            if (u_blendMode == 3) return vec3(softLight(b.r, s.r), softLight(b.g, s.g), softLight(b.b, s.b));
            if (u_blendMode == 4) return b * s;
            if (u_blendMode == 5) return min(b, s);
            if (u_blendMode == 6) return max(b, s);
            if (u_blendMode == 7) return 1.0 - (1.0 - b) * (1.0 - s);
            if (u_blendMode == 8) return 1.0 - min(vec3(1.0), (1.0 - b) / max(s, vec3(0.0001)));
            return s;
        }

        void main() {
            vec4 layer = texture2D(u_layer, v_backgroundTexCoord);
            vec4 overlay = texture2D(u_image, v_texCoord);
            vec3 base = layer.a > 0.0 ? layer.rgb / layer.a : vec3(0.0);
            vec3 over = overlay.a > 0.0 ? overlay.rgb / overlay.a : vec3(0.0);
            vec3 mixed = mix(base, blend(base, over), overlay.a * u_intensity);
            gl_FragColor = vec4(mixed * layer.a, layer.a);
        }
    """,
)
class ProgramLayerDraw : GlDrawCall() {
    private var imageLocation = -1
    private var layerLocation = -1
    private var intensityLocation = -1
    private var blendModeLocation = -1

    override fun resetHandles() {
        imageLocation = -1
        layerLocation = -1
        intensityLocation = -1
        blendModeLocation = -1
    }

    fun setTexture(texture: BaseLayer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image")
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
    }

    /** The content below the overlay; without it nothing shows through. */
    fun setLayer(texture: BaseLayer?) {
        if (layerLocation == -1) layerLocation = getUniformLocation("u_layer")
        // A null texture leaves unit 1 and the u_layer sampler uniform untouched; only the
        // location lookup happens.
        texture?.bindTexture(layerLocation, GLES20.GL_TEXTURE1)
    }

    fun setIntensity(intensity: Float) {
        if (intensityLocation == -1) intensityLocation = getUniformLocation("u_intensity")
        // Intensity scales the mix factor: overlay alpha 0.8 with intensity 0.5 moves the base 0.4
        // of the way toward the blended colour, and 0 leaves the layer unchanged.
        GLES20.glUniform1f(intensityLocation, intensity)
    }

    fun setBlendMode(mode: BlendMode) {
        if (blendModeLocation == -1) blendModeLocation = getUniformLocation("u_blendMode")
        // The shader selects by the enum's ordinal: 1 to 8 pick its formulas, and any other value,
        // 0 included, uses the overlay colour as is. Reordering BlendMode's constants therefore
        // changes which formula each mode gets.
        GLES20.glUniform1i(blendModeLocation, mode.ordinal)
    }
}
