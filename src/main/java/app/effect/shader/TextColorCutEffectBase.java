/*
 * Caches the single uniform location of the text colour cut program and writes the colour into the
 * program currently in use. resetHandles clears the cache so the next setColor looks the location
 * up again.
 */
package app.effect.shader;

import android.opengl.GLES20;

import gl.quad.GlDrawCall;

/**
 * Uniform setters of the text colour cut program; the shaders come from the GlProgramSource
 * annotation of {@link TextColorCutProgram}.
 */
public abstract class TextColorCutEffectBase extends GlDrawCall {

    public int backgroundColorLocation = -1;

    @Override
    public void resetHandles() {
        backgroundColorLocation = -1;
    }

    /** The unpremultiplied colour around the cut out rectangle (u_background_color). */
    public void setColor(float r, float g, float b, float a) {
        if (backgroundColorLocation == -1) backgroundColorLocation = getUniformLocation("u_background_color");
        // The four components are sent as given, with no clamping.
        GLES20.glUniform4f(backgroundColorLocation, r, g, b, a);
    }
}
