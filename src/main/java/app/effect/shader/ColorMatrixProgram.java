/*
 * Recolors a textured quad. The fragment shader un-premultiplies the sampled color, transforms it
 * with a 4x4 matrix plus an offset, and premultiplies it again. It then optionally scales the
 * color by a mask's alpha and replaces pixels that fall outside the background range with diagonal
 * stripes. The constructor only supplies the shader sources, and the public location fields cache
 * uniform handles that each setter looks up by name on first use. GLES20 uniform and texture calls
 * apply to the program currently in use, so this program must be active before its setters are
 * called and it is drawn.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

/**
 * Use this program for rendering with bound texture as shader input, to add the color matrix
 * effect.
 */
public abstract class ColorMatrixProgram extends GlDrawCall {

    public ColorMatrixProgram() {
        // The vertex shader passes both coordinate sets through unchanged: v_texCoord addresses
        // the image and mask, while v_backgroundTexCoord drives the outside test, where any
        // component below 0 or above 1 swaps the pixel for stripe output. A stripe is visible
        // where mod(50 * (x * aspect + y), 2) is below 1.5, so three quarters of each band is
        // line; for x * aspect + y = 0.01 the value is 0.5 (line), for 0.035 it is 1.75 (gap).
        super(new VertexShader(
                "" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "attribute vec4 a_backgroundTexCoord;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                "}"
        ), new FragmentShader(
                "" +
                "precision mediump float;\n" +
                "\n" +
                "uniform mediump #INPUT_TYPE u_image;\n" +
                "uniform sampler2D u_maskTexture;\n" +
                "uniform int u_applyMask;\n" +
                "\n" +
                "uniform mat4 u_colorMatrix;\n" +
                "uniform vec4 u_colorOffset;\n" +
                "\n" +
                "uniform vec4 u_outsideLineColor;\n" +
                "uniform vec4 u_outsideRangeRect; //(left, top, width, height)\n" +
                "uniform float u_outsideLineAspect;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "const float lineCount   = 50.0;\n" +
                "const float lineWeight  = 1.5;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                "\n" +
                "    if (color.a > 0.0) color.rgb /= color.a; // Undo premultiply alpha\n" +
                "\n" +
                "    // Apply Color Matrix\n" +
                "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                "\n" +
                "    color.rgb *= color.a; // Do premultiply alpha\n" +
                "\n" +
                "    // Apply mask\n" +
                "    if (u_applyMask == 1) {\n" +
                "        vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);\n" +
                "        color = color.rgba * maskColor.a;\n" +
                "    }\n" +
                "\n" +
                "    // Calculate outside stripes\n" +
                "    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;\n" +
                "    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);\n" +
                "\n" +
                "    // Check if outside\n" +
                "    gl_FragColor = mix(\n" +
                "        color,\n" +
                "        mix(\n" +
                "          vec4(0.,0.,0., 0.),\n" +
                "          clamp(u_outsideLineColor * color.a, 0.0, 1.0),\n" +
                "          float(vis)\n" +
                "        ),\n" +
                "        float(\n" +
                "            v_backgroundTexCoord.x < 0.0 || // Left\n" +
                "            v_backgroundTexCoord.y < 0.0 || // Top\n" +
                "            v_backgroundTexCoord.x > 1.0 || // Right\n" +
                "            v_backgroundTexCoord.y > 1.0    // Bottom\n" +
                "        )\n" +
                "    );\n" +
                "\n" +
                "}"
        ));
    }

    /**
     * Cached uniform locations; -1 means not looked up yet, so the matching setter asks
     * getUniformLocation by name.
     */
    public int outsideLineAspectLocation;
    public int applyMaskLocation;
    public int colorMatrixLocation;
    public int imageLocation;
    public int maskTextureLocation;
    public int colorOffsetLocation;
    public int outsideLineColorLocation;
    public int outsideRangeRectLocation;

    {
        // Starts every cache at -1 so the first setter call fetches the real location instead of
        // writing to an unknown handle.
        outsideLineAspectLocation = -1;
        applyMaskLocation = -1;
        colorMatrixLocation = -1;
        imageLocation = -1;
        maskTextureLocation = -1;
        colorOffsetLocation = -1;
        outsideLineColorLocation = -1;
        outsideRangeRectLocation = -1;
    }

    /**
     * Clears every cached location so each setter fetches its uniform by name again on its next
     * call; a location field left out here would keep its old handle after a reset.
     */
    @Override
    public void resetHandles() {
        outsideLineAspectLocation = -1;
        applyMaskLocation = -1;
        colorMatrixLocation = -1;
        imageLocation = -1;
        maskTextureLocation = -1;
        colorOffsetLocation = -1;
        outsideLineColorLocation = -1;
        outsideRangeRectLocation = -1;
    }

    /**
     * The shader applies the mask only when this value is exactly 1, so 0 or any other value
     * leaves masking off.
     */
    public void setApplyMask(int value) {
        if (applyMaskLocation == -1) applyMaskLocation = getUniformLocation("u_applyMask");
        GLES20.glUniform1i(applyMaskLocation, value);
    }

    /**
     * With transpose false the 16 floats are read column-major, and the shader multiplies the
     * color as a row vector, so output channel j is the dot product of the unpremultiplied RGBA
     * with value[4j..4j+3]. Groups of four equal to (1,0,0,0), (0,1,0,0), (0,0,1,0), (0,0,0,1)
     * leave colors unchanged. The result plus u_colorOffset is clamped to 0..1 before alpha is
     * re-applied.
     */
    public void setUniformColorMatrix(@Size(16) float[] value) {
        if (colorMatrixLocation == -1) colorMatrixLocation = getUniformLocation("u_colorMatrix");
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, value, 0);
    }

    /**
     * The offset is added after the matrix in unpremultiplied space and then clamped, so (0.1, 0,
     * 0, 0) turns a red of 0.95 into 1.0.
     */
    public void setColorOffset(float r, float g, float b, float a) {
        if (colorOffsetLocation == -1) colorOffsetLocation = getUniformLocation("u_colorOffset");
        GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
    }

    /**
     * Array form of the same uniform; reads four floats starting at index 0.
     */
    public void setColorOffset(@Size(4) float[] values) {
        if (colorOffsetLocation == -1) colorOffsetLocation = getUniformLocation("u_colorOffset");
        GLES20.glUniform4fv(colorOffsetLocation, 1, values, 0);
    }

    /**
     * Binds the layer's texture for u_image on texture unit 0, apart from the mask's unit 1, so
     * both samplers can read different textures in one draw.
     */
    public void bindImage(BaseLayer layer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image");
        layer.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * Uses texture unit 1; the shader reads only the mask's clamped alpha, and only when
     * apply-mask is 1.
     */
    public void bindMaskTexture(BaseLayer layer) {
        if (maskTextureLocation == -1) maskTextureLocation = getUniformLocation("u_maskTexture");
        layer.bindTexture(maskTextureLocation, GLES20.GL_TEXTURE1);
    }

    /**
     * Scales x in the stripe formula; stripes follow lines where x * aspect + y is constant, so
     * larger values make them steeper.
     */
    public void setOutsideLineAspect(float value) {
        if (outsideLineAspectLocation == -1) outsideLineAspectLocation = getUniformLocation("u_outsideLineAspect");
        GLES20.glUniform1f(outsideLineAspectLocation, value);
    }

    /**
     * The shader multiplies this color by the pixel's premultiplied alpha and clamps it, so
     * stripes fade with the content beneath them, and a pixel with alpha 0 outside the range stays
     * transparent.
     */
    public void setOutsideLineColor(float r, float g, float b, float a) {
        if (outsideLineColorLocation == -1) outsideLineColorLocation = getUniformLocation("u_outsideLineColor");
        GLES20.glUniform4f(outsideLineColorLocation, r, g, b, a);
    }

    public void setOutsideLineColor(@Size(4) float[] values) {
        if (outsideLineColorLocation == -1) outsideLineColorLocation = getUniformLocation("u_outsideLineColor");
        GLES20.glUniform4fv(outsideLineColorLocation, 1, values, 0);
    }

    /**
     * Maps v_backgroundTexCoord into stage coordinates as coord * (width, height) + (left, top)
     * for the stripe pattern; left 0.5 and width 2 turn an x of 0.25 into 1.0.
     */
    public void setOutsideRangeRect(float left, float top, float width, float height) {
        if (outsideRangeRectLocation == -1) outsideRangeRectLocation = getUniformLocation("u_outsideRangeRect");
        GLES20.glUniform4f(outsideRangeRectLocation, left, top, width, height);
    }

    public void setOutsideRangeRect(@Size(4) float[] values) {
        if (outsideRangeRectLocation == -1) outsideRangeRectLocation = getUniformLocation("u_outsideRangeRect");
        GLES20.glUniform4fv(outsideRangeRectLocation, 1, values, 0);
    }
}
