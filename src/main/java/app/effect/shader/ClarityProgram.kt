/*
 * Boosts local contrast in the mid tones. The fragment shader compares each pixel with the average
 * of its 3x3 neighborhood, adds the amplified difference and a small exposure lift weighted toward
 * mid tones, and then applies a contrast and desaturation color matrix. applyColorMatrix supplies
 * that last step by turning an Android ColorMatrix into the u_colorMatrix and u_colorOffset
 * uniforms, so call it before any draw that should use a new matrix. u_clarity scales both the
 * detail term and the exposure term.
 */
package app.effect.shader

import android.graphics.ColorMatrix
import glprogram.GlProgramSource as GlProgram
import marker.ProgramMarker

/**
 * The average includes the center sample, hence the division by 9.0, and EPSILON keeps the
 * unpremultiply from dividing by zero on fully transparent pixels. The inner clamp to 0..10 keeps
 * only positive differences, so the high-pass term can brighten but never darken. Exposure
 * multiplies rgb by 2^(u_clarity * 0.27 * frequenceFactor): at clarity 1 and factor 1 this is
 * about 1.206, and at clarity -1 it is about 0.829.
 */
@ProgramMarker
@GlProgram(
   create = "GlProgramBase_Clarity",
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
        
        // Input Image with config WRAP_S and WRAP_T: CLAMP_TO_EDGE
        uniform #INPUT_TYPE u_image;
        
        // Size of one pixel == vec2(1.0 / u_image.width, 1.0 / u_image.height)
        uniform vec2 u_pixelDimension;
        
        // Range (-1.0 - 1.0)
        uniform float u_clarity;
        
        varying vec2 v_texCoord;
        
        uniform mat4 u_colorMatrix;
        uniform vec4 u_colorOffset;
        
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
        
            vec4 mergedColor = color;
            mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x, -u_pixelDimension.y));
            mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x,                 0.0));
            mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x,  u_pixelDimension.y));
        
            mergedColor += texture2D(u_image, v_texCoord + vec2(                0.0, -u_pixelDimension.y));
            mergedColor += texture2D(u_image, v_texCoord + vec2(                0.0,  u_pixelDimension.y));
        
            mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x, -u_pixelDimension.y));
            mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x,                 0.0));
            mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x,  u_pixelDimension.y));
        
            mergedColor /= 9.0;
        
            color.rgb /= max(color.a, EPSILON);       // Revert premultiplied alpha
            mergedColor.rgb /= max(mergedColor.a, EPSILON); // Revert premultiplied alpha
        
            float grayValue = clamp(color.r * 0.3 + color.g * 0.59 + color.b * 0.1, 0.111111, 0.999999);
            // 1.0 and 0.0 result in white not black, therefore we clamp
        
            // Here we create a function that will map values below 0.1 to 0. Values above 0.2 will be mapped to 1,
            // and for values between 0.1 and 0.2 it will produce a gradient.
            // The funtion is mirror at 0.5, meaning values between 0.8 and 0.9 will result in a decending gradient.
            // And values above 0.9 will be mapped to 0.
            float frequenceFactor = min(smoothstep(1.0 - grayValue, 0.0, 0.11), smoothstep(grayValue, 0.0, 0.11));
        
            // here we apply the high pass filter. Its strength is determined by the uniform ,
            // and the frequence factor. That means the only the mid tones are affected by this filter.
            // Clarity input is ranging from -1 to 1. But we want to strengthen the effect.
            // Therefore we see this little magic number '3.7'.
            color = clamp(color + clamp((color - mergedColor) * u_clarity * 3.7 * frequenceFactor, 0.0, 10.0), 0.0, 1.0);
        
            // apply exposure but only to the mid tones.
            color.rgb = color.rgb * pow(2.0, u_clarity * 0.27 * frequenceFactor);
        
            // apply contrast and desaturation matrix
        
        
            color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);
        
            color.rgb *= color.a; // Do premultiplie alpha
        
            gl_FragColor = clamp(color, 0.0, 1.0);
        }
    """,
)
class ClarityProgram : ClarityFilter() {
    // This 16-float buffer is reused for the 4x4 part of the matrix, and each applyColorMatrix
    // call overwrites it before passing it to setColorMatrix.
    @JvmField
    val colorMatrixArray = FloatArray(16)
    // Splits the 4x5 color matrix into a 4x4 matrix and an offset vector scaled to 0..1
    fun applyColorMatrix(matrix: ColorMatrix) {
        // ColorMatrix stores 20 floats row by row, five per output channel: four coefficients for
        // R, G, B and A, then an offset on the 0..255 scale.
        val array = matrix.array

        // Each copy takes the first four entries of one row and skips that row's offset, so the
        // buffer holds the R, G, B and A rows back to back. An identity ColorMatrix therefore
        // packs to a 4x4 identity.
        System.arraycopy(array,  0, colorMatrixArray,  0, 4)
        System.arraycopy(array,  5, colorMatrixArray,  4, 4)
        System.arraycopy(array, 10, colorMatrixArray,  8, 4)
        System.arraycopy(array, 15, colorMatrixArray, 12, 4)
        setColorMatrix(colorMatrixArray)
        // Offsets are divided by 255 to match the shader's 0..1 color range. For example, an R
        // offset of 51 becomes 0.2, which is added after the matrix and before the final clamp.
        setColorOffset(
            array[4] / 255f,
            array[9] / 255f,
            array[14] / 255f,
            array[19] / 255f
        )
    }
}
