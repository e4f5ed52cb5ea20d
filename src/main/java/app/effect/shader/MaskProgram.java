/*
 * Cuts an image with a mask. The fragment shader reads the image at the background coordinates and
 * the mask at the quad's own texture coordinates, clamps both to 0..1, and multiplies all four
 * image channels by the mask's alpha. Because the image is treated as premultiplied, scaling every
 * channel keeps it consistent: (0.4, 0.2, 0, 0.5) under a mask alpha of 0.5 becomes (0.2, 0.1, 0,
 * 0.25).
 */
package app.effect.shader;

import android.opengl.GLES20;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

public abstract class MaskProgram extends GlDrawCall {

    public MaskProgram() {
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
                "       \n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "       \n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "uniform sampler2D u_maskTexture;\n" +
                "       \n" +
                "void main() {\n" +
                "vec4 sourceColor = clamp(texture2D(u_image, v_backgroundTexCoord), 0.0, 1.0);\n" +
                "vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);\n" +
                "       \n" +
                "// This works also of transparent input, because the sourceColor values are already with \"Premultiplied Alpha\"!\n" +
                "gl_FragColor = sourceColor.rgba * maskColor.a;\n" +
                "}"
        ));
    }

    /**
     * Cached uniform locations; -1 makes the bind methods look the name up again.
     */
    public int imageLocation;
    public int maskTextureLocation;

    {
        imageLocation = -1;
        maskTextureLocation = -1;
    }

    /**
     * Resets both handles so the next bind call fetches them by name.
     */
    @Override
    public void resetHandles() {
        imageLocation = -1;
        maskTextureLocation = -1;
    }

    /**
     * The image goes on texture unit 0 and the mask on unit 1, so both can be bound for the same
     * draw; the program must be in use for the sampler uniforms to take these units.
     */
    public void bindImage(BaseLayer baseLayer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image");
        baseLayer.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    public void bindMaskTexture(BaseLayer baseLayer) {
        if (maskTextureLocation == -1) maskTextureLocation = getUniformLocation("u_maskTexture");
        baseLayer.bindTexture(maskTextureLocation, GLES20.GL_TEXTURE1);
    }
}
