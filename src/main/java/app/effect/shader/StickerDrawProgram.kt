/*
 * Draws a sticker with a color matrix applied and paints the parts that fall outside the
 * background as diagonal stripes. The vertex shader passes two coordinate sets: the sticker's
 * texture position and its position relative to the background, where 0..1 is inside.
 * applyColorMatrix packs an Android ColorMatrix into u_colorMatrix and u_colorOffset in the same
 * way as ClarityProgram.
 */
package app.effect.shader

import android.graphics.ColorMatrix
import glprogram.GlProgramSource as GlProgram
import marker.ProgramMarker

/**
 * Outside pixels become u_outsideLineColor scaled by the sticker's alpha on a stripe, and
 * transparent between stripes. u_outsideRangeRect maps background coordinates to stage
 * coordinates, and a stripe is drawn where 50 * (x * u_outsideLineAspect + y) mod 2 is below 1.5.
 * Stripes therefore cover three quarters of each period, and a value of 1.7 falls in a gap.
 */
@ProgramMarker
@GlProgram(
   create = "GlProgramBase_StickerDraw",
   vertexShaderCode = """
        attribute vec4 a_position;
        attribute vec4 a_texCoord;
        attribute vec4 a_backgroundTexCoord;
            
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
            
        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
            v_backgroundTexCoord = a_backgroundTexCoord.xy;
        }
    """,
   fragmentShaderCode = """
        precision mediump float;
        
        uniform mediump #INPUT_TYPE u_image;
        uniform mat4 u_colorMatrix;
        uniform vec4 u_colorOffset;
        
        uniform vec4 u_outsideLineColor;
        uniform vec4 u_outsideRangeRect; //(left, top, width, height)
        uniform float u_outsideLineAspect;
        
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
        
        const float lineCount   = 50.0;
        const float lineWeight  = 1.5;
        const vec3  grayWeights = vec3(0.0125, 0.025, 0.00625);
        
        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
        
            if (color.a > 0.0) color.rgb /= color.a; // Undo premultiply alpha
        
            // Apply Color Matrix
            color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);
        
            color.rgb *= color.a; // Do premultiply alpha
        
            // Calculate outside stripes
            vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;
            bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);
        
            // Check if outside
            gl_FragColor = mix(
                color,
                mix(
                  vec4(0.,0.,0., 0.),
                  clamp(u_outsideLineColor * color.a, 0.0, 1.0),
                  float(vis)
                ),
                float(
                    v_backgroundTexCoord.x < 0.0 || // Left
                    v_backgroundTexCoord.y < 0.0 || // Top
                    v_backgroundTexCoord.x > 1.0 || // Right
                    v_backgroundTexCoord.y > 1.0    // Bottom
                )
            );
        
        }
    """,
)
class StickerDrawProgram : StickerEffectBase() {

    @JvmField
    val colorMatrixArray = FloatArray(16)
    // Splits the 4x5 color matrix into a 4x4 matrix and an offset vector scaled to 0..1
    fun applyColorMatrix(matrix: ColorMatrix) {
        // With an identity alpha row, an alpha offset of -255 at array[19] becomes -1 and makes
        // every sticker pixel transparent after the clamp.
        val array = matrix.array
        System.arraycopy(array, 0, colorMatrixArray, 0, 4)
        System.arraycopy(array, 5, colorMatrixArray, 4, 4)
        System.arraycopy(array, 10, colorMatrixArray, 8, 4)
        System.arraycopy(array, 15, colorMatrixArray, 12, 4)
        setColorMatrix(colorMatrixArray)
        setColorOffset(
            array[4] / 255f,
            array[9] / 255f,
            array[14] / 255f,
            array[19] / 255f
        )
    }
}
