/*
 * Caches the sharpness program's uniform locations, binds its image sampler and writes its values
 * into the program currently in use. resetHandles clears the cache so each location is looked up
 * again.
 */
package app.effect.shader;

import android.opengl.GLES20;

import gl.quad.GlDrawCall;
import render.surface.BaseLayer;

/**
 * Uniform setters of the sharpness program; the shaders come from the GlProgramSource annotation
 * of {@link SharpenProgram}.
 */
public abstract class SharpenEffectBase extends GlDrawCall {

    public int imageLocation = -1;
    public int pixelDimensionLocation = -1;
    public int sharpnessLocation = -1;

    @Override
    public void resetHandles() {
        imageLocation = -1;
        pixelDimensionLocation = -1;
        sharpnessLocation = -1;
    }

    public void setImage(BaseLayer texture) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image");
        // The image is bound to texture unit 0.
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /** The size of one texel in texture coordinates (u_pixelDimension). */
    public void setTexelSize(float x, float y) {
        if (pixelDimensionLocation == -1) pixelDimensionLocation = getUniformLocation("u_pixelDimension");
        // For example, a 1920×1080 texture passes 1/1920 ≈ 0.00052 and 1/1080 ≈ 0.00093.
        GLES20.glUniform2f(pixelDimensionLocation, x, y);
    }

    public void setSharpness(float value) {
        if (sharpnessLocation == -1) sharpnessLocation = getUniformLocation("u_sharpness");
        // The value is sent unchanged, since GL does not clamp uniform values.
        GLES20.glUniform1f(sharpnessLocation, value);
    }
}
