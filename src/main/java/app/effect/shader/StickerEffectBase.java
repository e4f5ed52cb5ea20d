/*
 * Each setter finds its uniform location on first use, caches it and writes its value into the
 * program currently in use. resetHandles clears the cache so the next calls look the locations up
 * again. The array setters read from index 0, so each array must hold at least the count its @Size
 * names.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.GlDrawCall;
import render.surface.BaseLayer;

/**
 * Uniform setters of the sticker draw program; the shaders come from the GlProgramSource
 * annotation of {@link StickerDrawProgram}.
 */
public abstract class StickerEffectBase extends GlDrawCall {

    public int imageLocation = -1;
    public int colorMatrixLocation = -1;
    public int colorOffsetLocation = -1;
    public int outsideLineColorLocation = -1;
    public int outsideRangeRectLocation = -1;
    public int outsideLineAspectLocation = -1;

    @Override
    public void resetHandles() {
        imageLocation = -1;
        colorMatrixLocation = -1;
        colorOffsetLocation = -1;
        outsideLineColorLocation = -1;
        outsideRangeRectLocation = -1;
        outsideLineAspectLocation = -1;
    }

    public void setTexture(BaseLayer texture) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image");
        // The sticker image is bound to texture unit 0.
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    public void setColorMatrix(@Size(16) float[] value) {
        if (colorMatrixLocation == -1) colorMatrixLocation = getUniformLocation("u_colorMatrix");
        // Transpose is false, so the 16 floats are read column by column as GL expects, and GLES
        // 2.0 accepts no other setting.
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, value, 0);
    }

    public void setColorOffset(float r, float g, float b, float a) {
        if (colorOffsetLocation == -1) colorOffsetLocation = getUniformLocation("u_colorOffset");
        // Uniforms are not clamped, so components outside 0..1 reach the shader unchanged.
        GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
    }

    /** The colour of the stripes outside the sticker (u_outsideLineColor). */
    public void setBackgroundColor(@Size(4) float[] value) {
        if (outsideLineColorLocation == -1) outsideLineColorLocation = getUniformLocation("u_outsideLineColor");
        // Four floats from index 0 are sent as one vec4.
        GLES20.glUniform4fv(outsideLineColorLocation, 1, value, 0);
    }

    /** Left, top, width and height of the stage in background coordinates (u_outsideRangeRect). */
    public void setTextureRegion(float left, float top, float width, float height) {
        if (outsideRangeRectLocation == -1) outsideRangeRectLocation = getUniformLocation("u_outsideRangeRect");
        // The last two values are extents, not edges; a stage from x 100 to x 300 passes a width
        // of 200.
        GLES20.glUniform4f(outsideRangeRectLocation, left, top, width, height);
    }

    /** The aspect that sets the stripe angle (u_outsideLineAspect). */
    public void setAspectRatio(float value) {
        if (outsideLineAspectLocation == -1) outsideLineAspectLocation = getUniformLocation("u_outsideLineAspect");
        GLES20.glUniform1f(outsideLineAspectLocation, value);
    }
}
