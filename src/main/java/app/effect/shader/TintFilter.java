/*
 * Builds a GPU tint pass that multiplies each sampled texel component-wise by u_color. For
 * example, texel (0.8, 0.6, 0.4, 1.0) with color (0.5, 0.5, 0.5, 0.5) gives (0.4, 0.3, 0.2, 0.5).
 * Setters cache uniform locations on first use and upload values while the program is current.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

/**
 * u_color is zero after linking, so drawing before setColor yields transparent black; (1, 1, 1, 1)
 * leaves texels unchanged.
 */
public abstract class TintFilter extends GlDrawCall {

    public int imageLocation = -1;
    public int colorLocation = -1;

    public TintFilter() {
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
                "}" +
            ""),
            new FragmentShader("" +
                "precision mediump float;\n" +
                "\n" +
                "varying mediump vec2 v_texCoord;\n" +
                "uniform mediump #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform vec4 u_color;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(u_image, v_texCoord) * u_color;\n" +
                "}" +
            ""));
    }

    /**
     * Clears both cached locations so they are queried again.
     */
    @Override
    public void resetLocations() {
        imageLocation = -1;
        colorLocation = -1;
    }

    public void setColor(float r, float g, float b, float a) {
        if (colorLocation == -1) {
            colorLocation = getUniformLocation("u_color");
        }
        GLES20.glUniform4f(colorLocation, r, g, b, a);
    }

    /**
     * Array form; reads four floats from index 0.
     */
    public void setColor(@Size(value = 4) float[] vec4) {
        if (colorLocation == -1) {
            colorLocation = getUniformLocation("u_color");
        }
        GLES20.glUniform4fv(colorLocation, 1, vec4, 0);
    }

    /**
     * Binds the input on texture unit 0 through u_image.
     */
    public void setImageTexture(BaseLayer texture) {
        if (imageLocation == -1) {
            imageLocation = getUniformLocation("u_image");
        }
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }
}
