/*
 * Builds a GPU clarity pass. The fragment stage averages each texel with its eight neighbours (a
 * 3×3 box blur) and adds back a boosted difference from that average. It then applies an exposure
 * change weighted toward mid-tones, followed by a color matrix and offset, and finally
 * premultiplies alpha again. Setters cache uniform locations on first use and need the program to
 * be current. u_pixelDimension must match the input size, or the neighbours are not adjacent
 * texels.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

/**
 * Uniforms are zero after linking, so the color matrix must be set (identity for no change), or
 * every pixel becomes the offset.
 */
public abstract class ClarityFilter extends GlDrawCall {

    /**
     * Each location field holds -1 until its setter queries it.
     */
    public int imageLocation = -1;
    public int clarityLocation = -1;
    public int colorMatrixLocation = -1;
    public int pixelDimensionLocation = -1;
    public int colorOffsetLocation = -1;

    /**
     * Both the centre texel and the average are unpremultiplied with alpha floored at EPSILON, so
     * fully transparent pixels don't divide by zero.
     */
    public ClarityFilter() {
        // With clarity 1 and a full mid-tone weight, rgb is multiplied by 2^0.27 ≈ 1.21; with
        // clarity -1, by about 0.83. The detail term is clamped to [0, 10] before it is added, so
        // that step can only raise channels.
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
                "// Input Image with config WRAP_S and WRAP_T: CLAMP_TO_EDGE\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "// Size of one pixel == vec2(1.0 / u_image.width, 1.0 / u_image.height)\n" +
                "uniform vec2 u_pixelDimension;\n" +
                "\n" +
                "// Range (-1.0 - 1.0)\n" +
                "uniform float u_clarity;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "uniform mat4 u_colorMatrix;\n" +
                "uniform vec4 u_colorOffset;\n" +
                "\n" +
                "const float EPSILON = 0.000001;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                "\n" +
                "    vec4 mergedColor = color;\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x, -u_pixelDimension.y));\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x,                 0.0));\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x,  u_pixelDimension.y));\n" +
                "\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2(                0.0, -u_pixelDimension.y));\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2(                0.0,  u_pixelDimension.y));\n" +
                "\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x, -u_pixelDimension.y));\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x,                 0.0));\n" +
                "    mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x,  u_pixelDimension.y));\n" +
                "\n" +
                "    mergedColor /= 9.0;\n" +
                "\n" +
                "    color.rgb /= max(color.a, EPSILON);       // Revert premultiplied alpha\n" +
                "    mergedColor.rgb /= max(mergedColor.a, EPSILON); // Revert premultiplied alpha\n" +
                "\n" +
                "    float grayValue = clamp(color.r * 0.3 + color.g * 0.59 + color.b * 0.1, 0.111111, 0.999999);\n" +
                "    // 1.0 and 0.0 result in white not black, therefore we clamp\n" +
                "\n" +
                "    // Here we create a function that will map values below 0.1 to 0. Values above 0.2 will be mapped to 1,\n" +
                "    // and for values between 0.1 and 0.2 it will produce a gradient.\n" +
                "    // The funtion is mirror at 0.5, meaning values between 0.8 and 0.9 will result in a decending gradient.\n" +
                "    // And values above 0.9 will be mapped to 0.\n" +
                "    float frequenceFactor = min(smoothstep(1.0 - grayValue, 0.0, 0.11), smoothstep(grayValue, 0.0, 0.11));\n" +
                "\n" +
                "    // here we apply the high pass filter. Its strength is determined by the uniform ,\n" +
                "    // and the frequence factor. That means the only the mid tones are affected by this filter.\n" +
                "    // Clarity input is ranging from -1 to 1. But we want to strengthen the effect.\n" +
                "    // Therefore we see this little magic number '3.7'.\n" +
                "    color = clamp(color + clamp((color - mergedColor) * u_clarity * 3.7 * frequenceFactor, 0.0, 10.0), 0.0, 1.0);\n" +
                "\n" +
                "    // apply exposure but only to the mid tones.\n" +
                "    color.rgb = color.rgb * pow(2.0, u_clarity * 0.27 * frequenceFactor);\n" +
                "\n" +
                "    // apply contrast and desaturation matrix\n" +
                "\n" +
                "\n" +
                "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                "\n" +
                "    color.rgb *= color.a; // Do premultiplie alpha\n" +
                "\n" +
                "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
                "}"
            ));
    }

    /**
     * Clears the cached locations so the next setters query the program again.
     */
    @Override
    public void resetLocations() {
        imageLocation          = -1;
        clarityLocation        = -1;
        colorMatrixLocation    = -1;
        pixelDimensionLocation = -1;
        colorOffsetLocation    = -1;
    }

    /**
     * Clarity scales both the detail term (times 3.7) and the exposure exponent (times 0.27).
     */
    public void setClarity(float clarity) {
        if (clarityLocation == -1) {
            clarityLocation = getUniformLocation("u_clarity");
        }
        GLES20.glUniform1f(clarityLocation, clarity);
    }

    /**
     * The shader computes color * matrix, so four consecutive floats form one output channel, e.g.
     * out.g = m[4]·r + m[5]·g + m[6]·b + m[7]·a. Transpose must stay false on OpenGL ES 2.0.
     */
    public void setColorMatrix(@Size(value = 16) float[] mat4) {
        if (colorMatrixLocation == -1) {
            colorMatrixLocation = getUniformLocation("u_colorMatrix");
        }
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, mat4, 0);
    }

    /**
     * The offset is added after the matrix, before clamping and premultiplying again.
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
     * Binds the input on texture unit 0; all nine samples per fragment read from it.
     */
    public void setImageTexture(BaseLayer texture) {
        if (imageLocation == -1) {
            imageLocation = getUniformLocation("u_image");
        }
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * @param width  Width of one pixel, 1 / image width.
     * @param height Height of one pixel, 1 / image height.
     */
    public void setPixelDimension(float width, float height) {
        // For a 1920×1080 image, pass (1/1920, 1/1080) ≈ (0.000521, 0.000926). Larger values make
        // the samples skip texels and widen the blur.
        if (pixelDimensionLocation == -1) {
            pixelDimensionLocation = getUniformLocation("u_pixelDimension");
        }
        GLES20.glUniform2f(pixelDimensionLocation, width, height);
    }

    /**
     * @param pixelDimension X is the width of one pixel (1 / image width), Y its height (1 / image height).
     */
    public void setPixelDimension(@Size(value = 2) float[] pixelDimension) {
        // Array form; reads x and y from indices 0 and 1.
        if (pixelDimensionLocation == -1) {
            pixelDimensionLocation = getUniformLocation("u_pixelDimension");
        }
        GLES20.glUniform2fv(pixelDimensionLocation, 1, pixelDimension, 0);
    }
}
