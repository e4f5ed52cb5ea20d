/*
 * Sharpens or softens using a five-tap cross kernel chosen by the sign of u_sharpness, then blends
 * the result into the original by abs(u_sharpness).
 */
package app.effect.shader

import glprogram.GlProgramSource as GlProgram
import marker.ProgramMarker

/**
 * For positive sharpness the kernel is 5 times the center minus the four neighbors; otherwise
 * every tap weighs 0.2, which is an average blur. Both kernels sum to 1, so flat areas stay
 * unchanged. Both results are unpremultiplied before mixing, so a u_sharpness of -1 gives the full
 * blur, 0 gives the original and 0.5 gives half of the sharpened result.
 */
@ProgramMarker
@GlProgram(
   create = "GlProgramBase_Sharpness",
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
        
        uniform vec2 u_pixelDimension;
        uniform float u_sharpness;
        
        const float EPSILON = 0.000001;
        
        
        void main() {
        
            vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);
        
            float factor        = mix(0.2, -1.0, float(u_sharpness > 0.0));
            vec4 sharpenedColor = mix(0.2,  5.0, float(u_sharpness > 0.0)) * color;
        
            sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2(-1.0,  0.0)), 0.0, 1.0);
            sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0, -1.0)), 0.0, 1.0);
            sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0,  1.0)), 0.0, 1.0);
            sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 1.0,  0.0)), 0.0, 1.0);
        
            color.rgb /= max(color.a, EPSILON); // unpremultiply
            sharpenedColor.rgb /= max(sharpenedColor.a, EPSILON); // unpremultiply
        
            sharpenedColor = clamp(sharpenedColor, 0.0, 1.0);
        
            color = clamp(mix(color, sharpenedColor, abs(u_sharpness)), 0.0, 1.0);
        
            color.rgb *= color.a; // Do premultiplie alpha
        
            gl_FragColor = color;
        
        }
    """,
)
class SharpenProgram : SharpenEffectBase()
