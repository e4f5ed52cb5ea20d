/*
 * Maps an image onto a two-color ramp. The fragment shader unpremultiplies each pixel, bends its
 * tone curve by u_intensity, takes its luminance, mixes from u_dark to u_light by that luminance
 * and then premultiplies again. The Kotlin setters turn packed ARGB ints into the 0..1 float
 * components those uniforms take.
 */
package app.effect.shader

import android.graphics.Color
import glprogram.GlProgramSource as GlProgram
import marker.ProgramMarker

/**
 * Positive u_intensity brightens with 1 - (1 - c)^(1 + i), and negative u_intensity darkens with
 * c^(1 - i). For c = 0.5, i = 0.5 gives about 0.646 and i = -0.5 gives about 0.354. Output alpha
 * is the ramp color's alpha times the source alpha.
 */
@ProgramMarker
@GlProgram(
   create = "GlProgramBase_DuoTone",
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
        precision mediump float; // highp recommended because otherwise the values can beyond the range.
        
        // Input Image #INPUT_TYPE is replaced with the input image type. ex. sampler2D or samplerExternalOES
        uniform #INPUT_TYPE u_image;
        
        uniform float u_intensity;
        
        uniform vec4 u_light;
        uniform vec4 u_dark;
        
        varying vec2 v_texCoord;
        
        const float EPSILON = 0.000001;
        const vec3 GRAYSCALE_WEIGHTS = vec3(0.2126, 0.7152, 0.0722);
        
        vec4 mapColor(vec4 color) {
            if (u_intensity > 0.0) {
                color.rgb = 1.0 - pow(1.0 - color.rgb, vec3(max(u_intensity + 1.0, EPSILON)));
            } else {
                color.rgb = pow(color.rgb, vec3(max(-u_intensity + 1.0, EPSILON)));
            }
        
            // Colorimetric (perceptual luminance-preserving) RGB to grayscale conversion
            // https://en.wikipedia.org/wiki/Grayscale#Colorimetric_(perceptual_luminance-preserving)_conversion_to_grayscale
            float luminance = dot(GRAYSCALE_WEIGHTS, color.rgb);
        
            // Apply DuoTone
            vec4 duotone = mix(u_dark, u_light, clamp(luminance, 0.0, 1.0));
            duotone.a *= color.a;
        
            return duotone;
        }
        
        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
            color.rgb /= max(color.a, EPSILON);       // Revert premultiplied alpha
            color = mapColor(color);
            color.rgb *= color.a;
            gl_FragColor = color;
        }
    """,
)
class DuoToneProgram : DuotoneProgram() {

    // Components are passed unpremultiplied, which matches the shader because it premultiplies
    // only after mixing. For example, 0x80FF0000 gives (1, 0, 0, about 0.502).
    fun setDarkColor(color: Int) {
        super.setDarkColor(
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f,
            Color.alpha(color) / 255f,
        )
    }

    // Same conversion as setDarkColor, for the bright end of the ramp.
    fun setLightColor(color: Int) {
        super.setLightColor(
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f,
            Color.alpha(color) / 255f,
        )
    }
}
