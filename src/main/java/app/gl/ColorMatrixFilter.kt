/*
 * Feeds an Android ColorMatrix to a GL filter whose fragment shader un-premultiplies each texel,
 * applies a 4x4 matrix plus an offset vector, clamps to 0..1 and premultiplies again.
 * setColorMatrix splits the row-major 4x5 array into 16 matrix floats and four offsets and pushes
 * both as uniforms.
 */
package app.gl

import android.graphics.ColorMatrix
import glprogram.GlProgramSource as GlShaderProgram

@GlShaderProgram(
    create = "GlProgramBase_FrameOpacity",
    vertexShaderCode =
        """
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
    fragmentShaderCode =
        """
        precision mediump float;

        uniform mediump #INPUT_TYPE u_image;
        uniform mat4 u_colorMatrix;
        uniform vec4 u_colorOffset;
        
        varying vec2 v_texCoord;
        
        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
        
            if (color.a > 0.0) color.rgb /= color.a; // Undo premultiply alpha
        
            // Apply Color Matrix
            color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);
        
            color.rgb *= color.a; // Do premultiply alpha
        
            gl_FragColor = color;
        }
    """,
)
class ColorMatrixFilter : GlFilterProgram() {
    /**
     * Reused on every setColorMatrix call to hold the 16 matrix values before upload.
     */
    @JvmField
    val matrixBuffer = FloatArray(16)

    fun setColorMatrix(matrix: ColorMatrix) {
        val array = matrix.array
        // Copy the 4x4 part of the 4x5 color matrix, skipping the offset column
        System.arraycopy(array, 0, matrixBuffer, 0, 4)
        // Row r starts at source index 5r, so row 1 copies indices 5..8 into 4..7 and leaves out
        // index 9, its offset.
        System.arraycopy(array, 5, matrixBuffer, 4, 4)
        System.arraycopy(array, 10, matrixBuffer, 8, 4)
        System.arraycopy(array, 15, matrixBuffer, 12, 4)

        setUniformColorMatrix(matrixBuffer)

        // Offsets are in 0..255 units while the shader works in 0..1, so an offset of 255 adds 1.0
        // to that channel.
        setUniformColorOffset(
            array[4] / 255f,
            array[9] / 255f,
            array[14] / 255f,
            array[19] / 255f,
        )
    }
}
