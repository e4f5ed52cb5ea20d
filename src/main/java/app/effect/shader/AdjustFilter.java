/*
 * Builds a GPU color-adjustment pass. A pass-through vertex stage feeds a fragment stage that
 * unpremultiplies each texel and applies, in fixed order, temperature, gamma, shadows/highlights,
 * a 4×4 color matrix with offset, and a blacks/whites remap, then premultiplies again. Each setter
 * looks up its uniform location by name on first use, caches it in a public field and uploads the
 * value. resetLocations clears those caches. glUniform writes to whichever program is current, so
 * the program must be in use before any setter runs.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

/**
 * GL sets every uniform to zero when the program links, so callers must set them all. A zero color
 * matrix turns every pixel into the offset, and gamma 0 is not neutral (1 is), so the gamma step
 * still runs.
 */
public abstract class AdjustFilter extends GlDrawCall {

    /**
     * Each location field holds -1 until its setter queries it. If the query itself returns -1, it
     * is repeated on every call, and GL ignores uploads to location -1.
     */
    public int imageLocation = -1;
    public int blacksLocation = -1;
    public int gammaLocation = -1;
    public int highlightsLocation = -1;
    public int shadowsLocation = -1;
    public int temperatureLocation = -1;
    public int whitesLocation = -1;
    public int colorMatrixLocation = -1;
    public int colorOffsetLocation = -1;

    /**
     * Positions pass through unchanged, so they must already be in clip space. The #INPUT_TYPE
     * token is not GLSL and must be replaced by a sampler type before the shader compiles.
     */
    public AdjustFilter() {
        // The matrix step always runs; the other steps are skipped at their neutral values.
        // Temperature mixes each color toward an overlay blend with a fixed warm tone, so negative
        // values push away from it. Luminance is the HSL lightness (max + min) / 2: for rgb (0.8,
        // 0.4, 0.2) it is 0.5. Shadows/highlights scale the color by the ratio of the adjusted
        // lightness to the original, with that lightness floored at EPSILON so black pixels don't
        // divide by zero.
        super(
            new VertexShader("" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "\n" +
                "varying highp vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "}"
            ),
            new FragmentShader("" +
                "precision mediump float;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform float u_blacks;\n" +
                "uniform float u_whites;\n" +
                "uniform float u_temperature;\n" +
                "\n" +
                "uniform float u_gamma;\n" +
                "uniform float u_shadows;\n" +
                "uniform float u_highlights;\n" +
                "\n" +
                "uniform mat4 u_colorMatrix;\n" +
                "uniform vec4 u_colorOffset;\n" +
                "\n" +
                "const float EPSILON = 0.0000001;\n" +
                "\n" +
                "const mediump vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
                "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
                "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
                "\n" +
                "vec3 map(vec3 x, float in_min, float in_max, float out_min, float out_max) {\n" +
                "  return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;\n" +
                "}\n" +
                "\n" +
                "const float tint = 0.0;\n" +
                "vec4 temprature(vec4 color) {\n" +
                "\n" +
                "  vec3 yiq = RGBtoYIQ * color.rgb;\n" +
                "  yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);\n" +
                "\n" +
                "  vec3 rgb = YIQtoRGB * yiq;\n" +
                "  vec3 processed = mix(\n" +
                "    (1.0 - 2.0 * (1.0 - rgb) * (1.0 - warmFilter)),\n" +
                "    (2.0 * rgb * warmFilter),\n" +
                "    vec3(rgb.r < 0.5, rgb.g < 0.5, rgb.b < 0.5)\n" +
                "  );\n" +
                "\n" +
                "  return vec4(mix(rgb, processed, u_temperature), color.a);\n" +
                "}\n" +
                "\n" +
                "\n" +
                "float calculateLuminance(vec3 rgb) {\n" +
                "    // This is the luminance calculation part of the RGB to HSL formular.\n" +
                "    vec4 p = mix(\n" +
                "        vec4(rgb.gb, 0.0, -1.0 / 3.0),\n" +
                "        vec4(rgb.bg, -1.0, 2.0 / 3.0),\n" +
                "        vec4(rgb.g < rgb.b)\n" +
                "    );\n" +
                "\n" +
                "    vec4 q = mix(\n" +
                "        vec4(rgb.r, p.yzx),\n" +
                "        vec4(p.xyw, rgb.r),\n" +
                "        vec4(rgb.r < p.x)\n" +
                "    );\n" +
                "\n" +
                "    float croma = q.x - min(q.w, q.y);\n" +
                "    float luminance = q.x - croma * 0.5;\n" +
                "    return luminance;\n" +
                "}\n" +
                "\n" +
                "vec4 shadowAndHighlight(vec4 color) {\n" +
                "  // Apply shadows and highlights\n" +
                "  float luminance = calculateLuminance(color.rgb);\n" +
                "  float shadow = u_shadows >= 0.0\n" +
                "    ? clamp(\n" +
                "            pow(luminance, 1.0 / (u_shadows + 1.0))\n" +
                "          + pow(luminance, 2.0 / (u_shadows + 1.0))  * -0.76\n" +
                "          - luminance\n" +
                "    , 0.0, max(u_shadows, 1.0))\n" +
                "    : -clamp(\n" +
                "            pow(luminance, 1.0 / (-u_shadows + 1.0))\n" +
                "          + pow(luminance, 2.0 / (-u_shadows + 1.0)) * -0.76\n" +
                "          - luminance\n" +
                "    , 0.0, max(-u_shadows, 1.0));\n" +
                "\n" +
                "  float highlight = u_highlights < 0.0\n" +
                "    ? clamp(\n" +
                "          1.0\n" +
                "          - pow(1.0 - luminance, 1.0 / (1.0 - u_highlights))\n" +
                "          - pow(1.0 - luminance, 2.0 / (1.0 - u_highlights)) * -0.8\n" +
                "          - luminance\n" +
                "     , -1.0, 0.0)\n" +
                "    : -clamp(\n" +
                "          1.0\n" +
                "          - pow(1.0 - luminance, 1.0 / (1.0 + u_highlights))\n" +
                "          - pow(1.0 - luminance, 2.0 / (1.0 + u_highlights)) * -0.8\n" +
                "          - luminance\n" +
                "     , -1.0, 0.0);\n" +
                "\n" +
                "  // Bright color need more contrast and dark color need more brightness.\n" +
                "  // This is to keep saturatation because the color information of a dark colors is lost.\n" +
                "  float shadowContrast   = shadow * luminance * luminance;\n" +
                "  float shadowBrightness = shadow - shadowContrast;\n" +
                "  color.rgb = clamp((luminance + highlight + shadowContrast) * ((color.rgb + shadowBrightness) / max(luminance, EPSILON)), 0.0, 1.0);\n" +
                "  return color;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "\n" +
                "  vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
                "  color.rgb /= max(color.a, EPSILON); // Revert premultiplied alpha\n" +
                "\n" +
                "  // Apply Temperature\n" +
                "  if (u_temperature != 0.0) {\n" +
                "    color = temprature(color);\n" +
                "  }\n" +
                "\n" +
                "  // Apply gamma\n" +
                "  if (u_gamma != 1.0) {\n" +
                "    color.rgb = pow(color.rgb, vec3(1.0 / max(u_gamma, EPSILON)));\n" +
                "  }\n" +
                "\n" +
                "  // Apply shadows and highlights\n" +
                "  if (u_shadows != 0.0 || u_highlights != 0.0) {\n" +
                "    color = shadowAndHighlight(color);\n" +
                "  }\n" +
                "\n" +
                "  // Apply Color Matrix\n" +
                "  color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                "\n" +
                "  // Apply whites and blacks\n" +
                "  if (u_whites != 0.0 || u_blacks != 0.0) {\n" +
                "    color.rgb = clamp(map(color.rgb, 0.0, 1.0, u_blacks / 2.0, 1.0 + u_whites / 2.0), 0.0, 1.0);\n" +
                "  }\n" +
                "\n" +
                "  color.rgb *= color.a; // Do premultiplie alpha\n" +
                "\n" +
                "  gl_FragColor = color;\n" +
                "}"
            ));
    }

    /**
     * Locations belong to one linked program, so they are cleared here and re-queried by the next
     * setters after the program is relinked or recreated.
     */
    @Override
    public void resetLocations() {
        imageLocation             = -1;
        blacksLocation            = -1;
        gammaLocation             = -1;
        highlightsLocation        = -1;
        shadowsLocation           = -1;
        temperatureLocation       = -1;
        whitesLocation            = -1;
        colorMatrixLocation       = -1;
        colorOffsetLocation       = -1;
    }

    /**
     * Blacks and whites remap each channel linearly from [0, 1] to [blacks / 2, 1 + whites / 2]
     * before clamping. Blacks 0.2 with whites 0 lifts 0.0 to 0.1 and keeps 1.0 at 1.0.
     */
    public void setBlacks(float blacks) {
        if (blacksLocation == -1) {
            blacksLocation = getUniformLocation("u_blacks");
        }
        GLES20.glUniform1f(blacksLocation, blacks);
    }

    /**
     * Transpose must stay false on OpenGL ES 2.0. The shader computes color * matrix, so each
     * consecutive group of four floats gives one output channel: out.r = m[0]·r + m[1]·g + m[2]·b
     * + m[3]·a, and out.g uses m[4..7]. Identity leaves colors unchanged.
     */
    public void setUniformColorMatrix(@Size(value = 16) float[] mat4) {
        if (colorMatrixLocation == -1) {
            colorMatrixLocation = getUniformLocation("u_colorMatrix");
        }
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, mat4, 0);
    }

    /**
     * The offset is added after the matrix and before the clamp: (0.1, 0, 0, 0) adds 0.1 to red.
     */
    public void setColorOffset(float r, float g, float b, float a) {
        if (colorOffsetLocation == -1) {
            colorOffsetLocation = getUniformLocation("u_colorOffset");
        }
        GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
    }

    public void setColorOffset(@Size(value = 4) float[] vec4) {
        if (colorOffsetLocation == -1) {
            colorOffsetLocation = getUniformLocation("u_colorOffset");
        }
        GLES20.glUniform4fv(colorOffsetLocation, 1, vec4, 0);
    }

    /**
     * Each channel becomes c^(1/gamma), so gamma 2 brightens 0.25 to 0.5 and gamma 0.5 darkens it
     * to 0.0625. Values below EPSILON are raised to EPSILON in the shader.
     */
    public void setGamma(float gamma) {
        if (gammaLocation == -1) {
            gammaLocation = getUniformLocation("u_gamma");
        }
        GLES20.glUniform1f(gammaLocation, gamma);
    }

    /**
     * Negative values give a highlight term in [-1, 0] and other values one in [0, 1]. The term is
     * added to the target lightness.
     */
    public void setHighlights(float highlights) {
        if (highlightsLocation == -1) {
            highlightsLocation = getUniformLocation("u_highlights");
        }
        GLES20.glUniform1f(highlightsLocation, highlights);
    }

    /**
     * Passes u_image's location and texture unit 0 to the layer's bindTexture.
     */
    public void setImageTexture(BaseLayer texture) {
        if (imageLocation == -1) {
            imageLocation = getUniformLocation("u_image");
        }
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * Non-negative values give a term in [0, max(shadows, 1)], negative ones the mirrored range.
     * The term splits into a part weighted by lightness squared and the rest, so dark pixels
     * mostly receive the plain brightness part.
     */
    public void setShadows(float shadows) {
        if (shadowsLocation == -1) {
            shadowsLocation = getUniformLocation("u_shadows");
        }
        GLES20.glUniform1f(shadowsLocation, shadows);
    }

    /**
     * This is the mix factor toward the warm overlay result: 1 gives the full overlay, 0.5 gives
     * halfway, and exactly 0 skips the step.
     */
    public void setTemperature(float temperature) {
        if (temperatureLocation == -1) {
            temperatureLocation = getUniformLocation("u_temperature");
        }
        GLES20.glUniform1f(temperatureLocation, temperature);
    }

    /**
     * Whites set the upper end of the remap to 1 + whites / 2. With whites 0.4, 0.5 becomes 0.6,
     * and 1.0 becomes 1.2, which the clamp cuts back to 1.0.
     */
    public void setWhites(float whites) {
        if (whitesLocation == -1) {
            whitesLocation = getUniformLocation("u_whites");
        }
        GLES20.glUniform1f(whitesLocation, whites);
    }
}
