/*
 * Draws point sprites: each vertex becomes a square u_brushSize pixels wide, textured by sampling
 * u_image at gl_PointCoord and scaled by u_stepAlpha. Setters cache uniform locations on first
 * use, and the program must be current when they run.
 */
package app.effect.shader;

import android.opengl.GLES20;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

public abstract class BrushFilter extends GlDrawCall {

    public int brushSizeLocation = -1;
    public int stepAlphaLocation = -1;
    public int imageLocation = -1;

    public BrushFilter() {
        // gl_PointSize only takes effect when drawing GL_POINTS, and GL clamps it to the device's
        // supported point-size range. z is forced to 0 and w to 1.
        super(
            new VertexShader("" +
                "uniform float u_brushSize;\n" +
                "attribute vec4 a_position;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = vec4(a_position.xy, 0.0, 1.0);\n" +
                "    gl_PointSize = u_brushSize;\n" +
                "}"
            ),
            new FragmentShader("" +
                "precision mediump float;\n" +
                "\n" +
                "uniform mediump #INPUT_TYPE u_image;\n" +
                "uniform float u_stepAlpha;\n" +
                "\n" +
                "const float EPSILON = 0.0000001;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 faceColor = texture2D(u_image, gl_PointCoord);\n" +
                "    gl_FragColor = faceColor * u_stepAlpha;\n" +
                "}"
            ));
    }

    /**
     * Clears the cached locations so the next setters query the program again.
     */
    @Override
    public void resetLocations() {
        brushSizeLocation    = -1;
        stepAlphaLocation    = -1;
        imageLocation        = -1;
    }

    /**
     * Size is in pixels, not clip-space units.
     */
    public void setBrushSize(float brushSize) {
        if (brushSizeLocation == -1) {
            brushSizeLocation = getUniformLocation("u_brushSize");
        }
        GLES20.glUniform1f(brushSizeLocation, brushSize);
    }

    public void setImageTexture(BaseLayer texture) {
        if (imageLocation == -1) {
            imageLocation = getUniformLocation("u_image");
        }
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * Scales all four channels alike, so 0.5 halves both color and alpha of every texel.
     */
    public void setStepAlpha(float stepAlpha) {
        if (stepAlphaLocation == -1) {
            stepAlphaLocation = getUniformLocation("u_stepAlpha");
        }
        GLES20.glUniform1f(stepAlphaLocation, stepAlpha);
    }
}
