/*
 * Runs a multi-stage color adjustment on one texture: the annotation carries the shader source,
 * and the class turns an Android ColorMatrix into the 4x4 matrix plus offset vector the fragment
 * stage uses. The fragment shader removes premultiplied alpha, then applies temperature, gamma,
 * shadows and highlights, the color matrix, and whites and blacks in that fixed order, and
 * premultiplies again before output. Each stage except the color matrix is skipped while its
 * uniforms hold neutral values (temperature 0, gamma 1, shadows and highlights 0, whites and
 * blacks 0), so an identity matrix with zero offset is what keeps the always-run matrix stage
 * neutral.
 */
package app.effect.shader

import android.graphics.ColorMatrix
import glprogram.GlProgramSource
import marker.ProgramMarker

/**
 * Worked values: gamma 2 turns 0.25 into pow(0.25, 0.5) = 0.5; whites and blacks remap 0..1 onto
 * u_blacks/2..1+u_whites/2, so blacks 0.2 and whites -0.2 send 0 to 0.1, 1 to 0.9 and keep 0.5.
 * calculateLuminance returns (max + min) / 2, so rgb (0.8, 0.4, 0.2) gives 0.5, and the EPSILON
 * floor keeps black pixels from dividing by zero. Because tint is the constant 0, the YIQ step
 * only clamps Q, and a negative u_temperature pushes colors away from the warm overlay result.
 */
@GlProgramSource(
    create = "GlProgramBase_Adjust",
    fragmentShaderCode = """
        precision mediump float;
        
        varying vec2 v_texCoord;
        uniform #INPUT_TYPE u_image;
        
        uniform float u_blacks;
        uniform float u_whites;
        uniform float u_temperature;
        
        uniform float u_gamma;
        uniform float u_shadows;
        uniform float u_highlights;
        
        uniform mat4 u_colorMatrix;
        uniform vec4 u_colorOffset;
        
        const float EPSILON = 0.0000001;
        
        const mediump vec3 warmFilter = vec3(0.93, 0.54, 0.0);
        const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);
        const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);
        
        vec3 map(vec3 x, float in_min, float in_max, float out_min, float out_max) {
          return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
        }
        
        const float tint = 0.0;
        vec4 temprature(vec4 color) {
        
          vec3 yiq = RGBtoYIQ * color.rgb;
          yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);
        
          vec3 rgb = YIQtoRGB * yiq;
          vec3 processed = mix(
            (1.0 - 2.0 * (1.0 - rgb) * (1.0 - warmFilter)),
            (2.0 * rgb * warmFilter),
            vec3(rgb.r < 0.5, rgb.g < 0.5, rgb.b < 0.5)
          );
        
          return vec4(mix(rgb, processed, u_temperature), color.a);
        }
        
        
        float calculateLuminance(vec3 rgb) {
            // This is the luminance calculation part of the RGB to HSL formular.
            vec4 p = mix(
                vec4(rgb.gb, 0.0, -1.0 / 3.0),
                vec4(rgb.bg, -1.0, 2.0 / 3.0),
                vec4(rgb.g < rgb.b)
            );
        
            vec4 q = mix(
                vec4(rgb.r, p.yzx),
                vec4(p.xyw, rgb.r),
                vec4(rgb.r < p.x)
            );
        
            float croma = q.x - min(q.w, q.y);
            float luminance = q.x - croma * 0.5;
            return luminance;
        }
        
        vec4 shadowAndHighlight(vec4 color) {
          // Apply shadows and highlights
          float luminance = calculateLuminance(color.rgb);
          float shadow = u_shadows >= 0.0
            ? clamp(
                    pow(luminance, 1.0 / (u_shadows + 1.0))
                  + pow(luminance, 2.0 / (u_shadows + 1.0))  * -0.76
                  - luminance
            , 0.0, max(u_shadows, 1.0))
            : -clamp(
                    pow(luminance, 1.0 / (-u_shadows + 1.0))
                  + pow(luminance, 2.0 / (-u_shadows + 1.0)) * -0.76
                  - luminance
            , 0.0, max(-u_shadows, 1.0));
        
          float highlight = u_highlights < 0.0
            ? clamp(
                  1.0
                  - pow(1.0 - luminance, 1.0 / (1.0 - u_highlights))
                  - pow(1.0 - luminance, 2.0 / (1.0 - u_highlights)) * -0.8
                  - luminance
             , -1.0, 0.0)
            : -clamp(
                  1.0
                  - pow(1.0 - luminance, 1.0 / (1.0 + u_highlights))
                  - pow(1.0 - luminance, 2.0 / (1.0 + u_highlights)) * -0.8
                  - luminance
             , -1.0, 0.0);
        
          // Bright color need more contrast and dark color need more brightness.
          // This is to keep saturatation because the color information of a dark colors is lost.
          float shadowContrast   = shadow * luminance * luminance;
          float shadowBrightness = shadow - shadowContrast;
          color.rgb = clamp((luminance + highlight + shadowContrast) * ((color.rgb + shadowBrightness) / max(luminance, EPSILON)), 0.0, 1.0);
          return color;
        }
        
        void main() {
        
          vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);
          color.rgb /= max(color.a, EPSILON); // Revert premultiplied alpha
        
          // Apply Temperature
          if (u_temperature != 0.0) {
            color = temprature(color);
          }
        
          // Apply gamma
          if (u_gamma != 1.0) {
            color.rgb = pow(color.rgb, vec3(1.0 / max(u_gamma, EPSILON)));
          }
        
          // Apply shadows and highlights
          if (u_shadows != 0.0 || u_highlights != 0.0) {
            color = shadowAndHighlight(color);
          }
        
          // Apply Color Matrix
          color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);
        
          // Apply whites and blacks
          if (u_whites != 0.0 || u_blacks != 0.0) {
            color.rgb = clamp(map(color.rgb, 0.0, 1.0, u_blacks / 2.0, 1.0 + u_whites / 2.0), 0.0, 1.0);
          }
        
          color.rgb *= color.a; // Do premultiplie alpha
        
          gl_FragColor = color;
        }
    """,
    vertexShaderCode = """
        attribute vec4 a_position;
        attribute vec4 a_texCoord;
        
        varying highp vec2 v_texCoord;
        
        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
        }
    """,
)
/**
 * colorMatrix holds copied values, so a caller that later changes its ColorMatrix must call
 * setColorMatrix again for the change to reach the program.
 */
@ProgramMarker
class AdjustGlProgram : AdjustFilter() {
    // Reused 16-float buffer, overwritten on each setColorMatrix call and all zeros before the
    // first one; @JvmField exposes it to Java as a plain field.
    @JvmField
    val colorMatrix = FloatArray(16)

    // Packs four values of each ColorMatrix row into colorMatrix for setUniformColorMatrix, then
    // hands the fifth value of each row, divided by 255, to setColorOffset.
    fun setColorMatrix(matrix: ColorMatrix) {
        // Split the 4x5 color matrix into a 4x4 matrix and an offset column scaled to 0..1
        val array = matrix.getArray()
        // Android's ColorMatrix holds four rows of five floats, R' = a*R + b*G + c*B + d*A + e;
        // the red row's a..d at indices 0-3 go to 0-3.
        System.arraycopy(array, 0, colorMatrix, 0, 4)
        // Green row: indices 5-8 go to 4-7, passing over the red offset at index 4.
        System.arraycopy(array, 5, colorMatrix, 4, 4)
        System.arraycopy(array, 10, colorMatrix, 8, 4)
        // Alpha row: indices 15-18 go to 12-15; index 19 is the alpha offset.
        System.arraycopy(array, 15, colorMatrix, 12, 4)
        setUniformColorMatrix(colorMatrix)
        // Android's offsets use the 0..255 scale while shader colors run 0..1, so an offset of 51
        // becomes 0.2.
        setColorOffset(array[4] / 255f, array[9] / 255f, array[14] / 255f, array[19] / 255f)
    }
}
