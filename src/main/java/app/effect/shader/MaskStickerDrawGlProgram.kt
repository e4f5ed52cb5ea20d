/*
 * Draws a sticker texture with a color matrix applied, an optional mask, and a striped pattern
 * wherever the sticker's background coordinates fall outside 0..1. The class converts an Android
 * ColorMatrix into the 4x4 matrix and offset the fragment shader uses, packed as in the adjust
 * program.
 */
package app.effect.shader

import android.graphics.ColorMatrix
import glprogram.GlProgramSource
import marker.ProgramMarker

/**
 * Alpha is removed only when above 0 and restored after the matrix; u_applyMask must be exactly 1
 * for the mask to apply. Outside pixels become stripes: background coords map to stage coords as
 * coord * rect size + rect origin, stripes follow constant x * u_outsideLineAspect + y, and with
 * 50 lines and weight 1.5 each 0.04 period is 75 percent line color and 25 percent transparent.
 * The line color is scaled by the sticker's alpha, so transparent parts of the sticker stay clear.
 */
@GlProgramSource(
    create = "GlProgramBase_MaskStickerDraw",
    fragmentShaderCode = """
        precision mediump float;

        uniform mediump #INPUT_TYPE u_image;
        uniform sampler2D u_maskTexture;
        uniform int u_applyMask;
        
        uniform mat4 u_colorMatrix;
        uniform vec4 u_colorOffset;
        
        uniform vec4 u_outsideLineColor;
        uniform vec4 u_outsideRangeRect; //(left, top, width, height)
        uniform float u_outsideLineAspect;
        
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
        
        const float lineCount   = 50.0;
        const float lineWeight  = 1.5;
        
        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
        
            if (color.a > 0.0) color.rgb /= color.a; // Undo premultiply alpha
        
            // Apply Color Matrix
            color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);
        
            color.rgb *= color.a; // Do premultiply alpha
        
            // Apply mask
            if (u_applyMask == 1) {
                vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);
                color = color.rgba * maskColor.a;
            }
        
            // Calculate outside stripes
            vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;
            bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);
        
            // Check if outside
            gl_FragColor = mix(
                color,
                mix(
                  vec4(0.,0.,0., 0.),
                  clamp(u_outsideLineColor.xyzw * color.a, 0.0, 1.0),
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
)
@ProgramMarker
class MaskStickerDrawGlProgram : ColorMatrixProgram() {
    // Reused buffer, overwritten on every setColorMatrix call.
    @JvmField
    val colorMatrix = FloatArray(16)

    // Rows of Android's 4x5 matrix go to colorMatrix without their fifth entries; those entries,
    // divided by 255, become the offset.
    fun setColorMatrix(matrix: ColorMatrix) {
        // Split the 4x5 color matrix into a 4x4 matrix and an offset column scaled to 0..1
        val array = matrix.getArray()
        System.arraycopy(array, 0, colorMatrix, 0, 4)
        System.arraycopy(array, 5, colorMatrix, 4, 4)
        System.arraycopy(array, 10, colorMatrix, 8, 4)
        System.arraycopy(array, 15, colorMatrix, 12, 4)
        setUniformColorMatrix(colorMatrix)
        // An offset of 255 becomes 1.0, adding a full unit to that channel before the shader's
        // clamp.
        setColorOffset(array[4] / 255f, array[9] / 255f, array[14] / 255f, array[19] / 255f)
    }
}
