/*
 * Runs one directional blur pass over a mip-mapped texture. The vertex shader remaps texture
 * coordinates through a padding rectangle. The fragment shader averages 11 tent-weighted samples
 * along u_delta and reads a coarser level as the radius grows. Setters cache uniform locations on
 * first use and only affect the program currently in use.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.VirtualMipMapTexture;

public abstract class OffsetBlurProgram extends GlDrawCall {

    public OffsetBlurProgram() {
        // The remap is (t - offset.xy) / (1 - offset.xy - offset.zw): with all offsets 0.1, t =
        // 0.1 maps to 0 and t = 0.9 maps to 1, so the padded border reads outside 0..1. Samples
        // step t from -5 to 5, radius / 5 pixels apart, with weight 1 - |t / 5|; the weights sum
        // to 5 and both ends weigh 0. The level is max(log2(radius / 5), 0), so radius 20 reads
        // level 2 and radius 5 or less reads level 0.
        super(new VertexShader(
                "" +
                "attribute highp vec4 a_position;\n" +
                "attribute highp vec4 a_texCoord;\n" +
                "uniform highp vec4 offset;\n" +
                "varying mediump vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n" +
                "    v_texCoord = offsetCords.xy;\n" +
                "}"
        ), new FragmentShader(
                "" +
                "precision highp float;\n" +
                "\n" +
                "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
                "\n" +
                "uniform #ABSOLUTE float u_blurRadius;\n" +
                "\n" +
                "uniform vec2 u_delta;\n" +
                "uniform vec2 u_texSize;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "const float blurSteps = 5.0;\n" +
                "const float EPSILON = 0.000001;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    float total = 0.0;\n" +
                "\n" +
                "    float radius = u_blurRadius;\n" +
                "\n" +
                "    float percent;\n" +
                "    float weight;\n" +
                "    vec4 samplePix;\n" +
                "\n" +
                "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
                "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
                "        percent = t / blurSteps;\n" +
                "\n" +
                "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
                "\n" +
                "        weight = (1.0 - abs(percent));\n" +
                "        color += samplePix * weight;\n" +
                "        total += weight;\n" +
                "    }\n" +
                "\n" +
                "    color /= max(total, EPSILON);\n" +
                "\n" +
                "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
                "}"
        ));
    }

    /**
     * Cached uniform locations; -1 means the next setter fetches the location by name.
     */
    public int blurRadiusLocation;
    public int offsetLocation;
    public int deltaLocation;
    public int texSizeLocation;
    // not bound to any uniform, only reset
    public int spareLocation;
    public int lodRectLocation;
    public int imageLocation;

    {
        blurRadiusLocation = -1;
        offsetLocation = -1;
        deltaLocation = -1;
        texSizeLocation = -1;
        spareLocation = -1;
        lodRectLocation = -1;
        imageLocation = -1;
    }

    /**
     * Resets each cached handle so every location is fetched again on next use.
     */
    @Override
    public void resetHandles() {
        blurRadiusLocation = -1;
        offsetLocation = -1;
        deltaLocation = -1;
        texSizeLocation = -1;
        spareLocation = -1;
        lodRectLocation = -1;
        imageLocation = -1;
    }

    // Mipmap stuff
    public void setImage(VirtualMipMapTexture lodRect) {
        // Looks up two uniforms whose names join a prefix to u_image and binds the texture on unit
        // 0. It refreshes the level rectangles before reading them, so the upload matches the
        // current levels; glUniform4iv reads four ints per level for getLevelCount() levels.
        if (lodRectLocation == -1) lodRectLocation = getUniformLocation("lodRectu_image");
        if (imageLocation == -1) imageLocation = getUniformLocation("texu_image");
        lodRect.bindMipMapTexture(imageLocation, GLES20.GL_TEXTURE0);
        lodRect.updateLodRects();
        int[] values = lodRect.getLevelInfo();
        GLES20.glUniform4iv(lodRectLocation, lodRect.getLevelCount(), values, 0);
    }

    /**
     * The first pair becomes offset.xy and is subtracted from the coordinate, and each axis is
     * divided by 1 minus its two values, so the four numbers are fractions of the quad taken by
     * padding.
     */
    public void setPadding(float top, float left, float width, float height) {
        if (offsetLocation == -1) offsetLocation = getUniformLocation("offset");
        GLES20.glUniform4f(offsetLocation, top, left, width, height);
    }

    public void setPadding(@Size(4) float[] value) {
        if (offsetLocation == -1) offsetLocation = getUniformLocation("offset");
        GLES20.glUniform4fv(offsetLocation, 1, value, 0);
    }

    /**
     * Converts a relative radius with the inherited toAbsolute and passes the result on as a pixel
     * radius.
     */
    public void setBlurRadiusRelative(float value) {
        setBlurRadius(toAbsolute(value));
    }

    /**
     * Radius in pixels; it sets the spread of the samples and, above 5, which mip level they read.
     */
    public void setBlurRadius(float value) {
        if (blurRadiusLocation == -1) blurRadiusLocation = getUniformLocation("u_blurRadius");
        GLES20.glUniform1f(blurRadiusLocation, value);
    }

    /**
     * Blur direction, scaled by the radius: (1, 0) blurs horizontally, (0, 1) vertically, and the
     * vector's length multiplies the reach.
     */
    public void setOffset(float x, float y) {
        if (deltaLocation == -1) deltaLocation = getUniformLocation("u_delta");
        GLES20.glUniform2f(deltaLocation, x, y);
    }

    public void setOffset(@Size(2) float[] value) {
        if (deltaLocation == -1) deltaLocation = getUniformLocation("u_delta");
        GLES20.glUniform2fv(deltaLocation, 1, value, 0);
    }

    /**
     * Texture size in pixels; the shader divides pixel steps by it, so with width 1000, radius 20
     * and direction (1, 0) the outermost sample moves 0.02 in x.
     */
    public void setTextureSize(int x, int y) {
        if (texSizeLocation == -1) texSizeLocation = getUniformLocation("u_texSize");
        GLES20.glUniform2f(texSizeLocation, x, y);
    }

    public void setTexSize(@Size(2) float[] value) {
        if (texSizeLocation == -1) texSizeLocation = getUniformLocation("u_texSize");
        GLES20.glUniform2fv(texSizeLocation, 1, value, 0);
    }
}
