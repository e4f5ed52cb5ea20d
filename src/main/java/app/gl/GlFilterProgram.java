/*
 * Sets the image, colour matrix and colour offset uniforms of the colour matrix filter shader.
 * Each setter looks up its uniform location by name on first use and caches it in a field.
 * resetHandles() puts all three fields back to -1, so the next setter calls look them up again.
 */
package app.gl;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.GlDrawCall;
import render.surface.BaseLayer;

/**
 * Uniform setters of the colour matrix filter; the shaders come from the annotation of
 * {@link ColorMatrixFilter}.
 */
public abstract class GlFilterProgram extends GlDrawCall {

    public int imageLocation = -1;
    public int colorMatrixLocation = -1;
    public int colorOffsetLocation = -1;

    @Override
    public void resetHandles() {
        imageLocation = -1;
        colorMatrixLocation = -1;
        colorOffsetLocation = -1;
    }

    public void setUniformImage(BaseLayer texture) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image");
        // The location and texture unit 0 are handed to the layer, which does the binding.
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    public void setUniformColorMatrix(@Size(16) float[] value) {
        if (colorMatrixLocation == -1) colorMatrixLocation = getUniformLocation("u_colorMatrix");
        // value holds one 4x4 matrix in column-major order, because transpose is false.
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, value, 0);
    }

    public void setUniformColorOffset(float r, float g, float b, float a) {
        if (colorOffsetLocation == -1) colorOffsetLocation = getUniformLocation("u_colorOffset");
        GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
    }
}
