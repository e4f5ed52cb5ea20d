/*
 * Keeps the uniform locations of the radial blur program and writes its uniforms into the program
 * in use, which must be current before any setter runs. Each location is fetched on its first use
 * and cached. resetHandles clears all of them so they are fetched again.
 */
package app.effect.shader;

import android.opengl.GLES20;

import gl.quad.GlDrawCall;
import render.surface.VirtualMipMapTexture;

/**
 * Uniform setters of the radial focus blur; the shaders come from the GlProgramSource annotation
 * of {@link RadialBlurGlProgram}.
 */
public abstract class RadialBlurProgramBase extends GlDrawCall {

    /**
     * -1 means not yet looked up; a lookup that returns -1 is simply repeated on the next call.
     */
    public int blurRadiusLocation = -1;
    public int gradientSizeLocation = -1;
    public int sizeLocation = -1;
    public int startPositionLocation = -1;
    public int deltaLocation = -1;
    public int texSizeLocation = -1;
    public int offsetLocation = -1;
    public int lodRectLocation = -1;
    public int imageLocation = -1;

    @Override
    public void resetHandles() {
        // Stale locations would point into a different program, so all of them return to -1 here.
        blurRadiusLocation = -1;
        gradientSizeLocation = -1;
        sizeLocation = -1;
        startPositionLocation = -1;
        deltaLocation = -1;
        texSizeLocation = -1;
        offsetLocation = -1;
        lodRectLocation = -1;
        imageLocation = -1;
    }

    public void setImage(VirtualMipMapTexture texture) {
        if (lodRectLocation == -1) lodRectLocation = getUniformLocation("lodRectu_image");
        if (imageLocation == -1) imageLocation = getUniformLocation("texu_image");
        // The image takes texture unit 0, so no other sampler of this program can use that unit.
        texture.bindMipMapTexture(imageLocation, GLES20.GL_TEXTURE0);
        texture.updateLodRects();
        // One ivec4 is sent per level, so 3 levels read 12 ints starting at index 0.
        GLES20.glUniform4iv(lodRectLocation, texture.getLevelCount(), texture.getLevelInfo(), 0);
    }

    /** The margins of the vertex stage (offset). */
    public void setPadding(float left, float top, float right, float bottom) {
        if (offsetLocation == -1) offsetLocation = getUniformLocation("offset");
        GLES20.glUniform4f(offsetLocation, left, top, right, bottom);
    }

    /** The blur direction (u_delta). */
    public void setOffset(float x, float y) {
        // The blur direction goes to u_delta; the uniform named offset is filled by setPadding.
        if (deltaLocation == -1) deltaLocation = getUniformLocation("u_delta");
        GLES20.glUniform2f(deltaLocation, x, y);
    }

    public void setTextureSize(int width, int height) {
        if (texSizeLocation == -1) texSizeLocation = getUniformLocation("u_texSize");
        // The ints are converted to floats on the way to the shader.
        GLES20.glUniform2f(texSizeLocation, width, height);
    }

    /** Pixels of the texture (#ABSOLUTE u_blurRadius). */
    public void setBlurRadius(float value) {
        if (blurRadiusLocation == -1) blurRadiusLocation = getUniformLocation("u_blurRadius");
        GLES20.glUniform1f(blurRadiusLocation, value);
    }

    /** An image-space length, given to the shader relative to the region (#RELATIVE u_size). */
    public void setInnerRadius(float value) {
        if (sizeLocation == -1) sizeLocation = getUniformLocation("u_size");
        GLES20.glUniform1f(sizeLocation, toRelative(value));
    }

    /** An image-space length, given to the shader relative to the region (#RELATIVE u_gradientSize). */
    public void setGradientSize(float value) {
        if (gradientSizeLocation == -1) gradientSizeLocation = getUniformLocation("u_gradientSize");
        GLES20.glUniform1f(gradientSizeLocation, toRelative(value));
    }

    /** An image-space point, given to the shader relative to the region (#RELATIVE u_startPosition). */
    public void setCenter(float x, float y) {
        if (startPositionLocation == -1) startPositionLocation = getUniformLocation("u_startPosition");
        // The centre is stored in u_startPosition, and this class keeps no end position location.
        GLES20.glUniform2fv(startPositionLocation, 1, toRelativePosition(x, y), 0);
    }
}
