/*
 * Wraps one blur shader whose uniforms each have their own setter. A setter looks up its uniform
 * location the first time it runs, caches it in a public field and uploads the value. Before
 * drawing, a caller sets the image, the padding, the radius, the tap direction, both end points
 * and the texture size, since the shader reads all of them. resetHandles sets every cached
 * location back to -1.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.VirtualMipMapTexture;

/**
 * Same 11-tap triangular blur as OffsetBlurProgram, but the radius grows along the line from
 * u_startPosition to u_endPosition.
 */
public abstract class LinearBlurProgramBase extends GlDrawCall {

    /**
     * Each pixel is projected onto start→end, with y divided by the aspect u_texSize.x /
     * u_texSize.y. The projection is clamped to 0..1, eased with smoothstep and scaled by
     * u_blurRadius. Pixels at or before the start get radius 0, pixels at or past the end get the
     * full radius, and the midpoint gets half. Start and end must differ, or dot(vector, vector)
     * is 0.
     */
    public LinearBlurProgramBase() {
        // Vertex stage maps texture coordinates into the area inside the offset margins: (tc -
        // offset.xy) / (1 - offset.xy - offset.zw). Margins of 0.1 map tc 0.1 to 0 and 0.9 to 1.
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
                "uniform #ABSOLUTE float u_blurRadius;\n" +
                "\n" +
                "uniform #RELATIVE vec2 u_startPosition;\n" +
                "uniform #RELATIVE vec2 u_endPosition;\n" +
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
                "    float aspect = u_texSize.x / u_texSize.y;\n" +
                "\n" +
                "    vec2 vector = u_endPosition - u_startPosition;\n" +
                "    vector.y /= aspect;\n" +
                "\n" +
                "    vec2 vector2 = v_texCoord - u_startPosition;\n" +
                "    vector2.y /= aspect;\n" +
                "\n" +
                "    float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;\n" +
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
     * Cached uniform locations, where -1 means not looked up yet; they are public, so code outside
     * the class can read them.
     */
    public int blurRadiusLocation;
    public int endPositionLocation;
    public int startPositionLocation;
    public int offsetLocation;
    public int deltaLocation;
    public int texSizeLocation;
    // not bound to any uniform, only reset
    public int spareLocation;
    public int lodRectLocation;
    public int imageLocation;

    {
        // Runs after GlDrawCall's constructor, so every location starts at -1.
        blurRadiusLocation = -1;
        endPositionLocation = -1;
        startPositionLocation = -1;
        offsetLocation = -1;
        deltaLocation = -1;
        texSizeLocation = -1;
        spareLocation = -1;
        lodRectLocation = -1;
        imageLocation = -1;
    }

    /**
     * Must clear every cached location, because each setter looks a location up only while it is
     * -1; a stale location would upload into the wrong uniform.
     */
    @Override
    public void resetHandles() {
        blurRadiusLocation = -1;
        endPositionLocation = -1;
        startPositionLocation = -1;
        offsetLocation = -1;
        deltaLocation = -1;
        texSizeLocation = -1;
        spareLocation = -1;
        lodRectLocation = -1;
        imageLocation = -1;
    }

    public void setImage(VirtualMipMapTexture lodRect) {
        // The image is declared only through the virtualMipMap2D#u_image# line, so the lookups use
        // "lodRectu_image" and "texu_image".
        if (lodRectLocation == -1) lodRectLocation = getUniformLocation("lodRectu_image");
        if (imageLocation == -1) imageLocation = getUniformLocation("texu_image");
        // The texture goes to unit 0, and updateLodRects runs before getLevelInfo so that the
        // uploaded rects match the current levels.
        lodRect.bindMipMapTexture(imageLocation, GLES20.GL_TEXTURE0);
        lodRect.updateLodRects();
        int[] values = lodRect.getLevelInfo();
        // values must hold four ints for each of the getLodRectCount() rects.
        GLES20.glUniform4iv(lodRectLocation, lodRect.getLevelCount(), values, 0);
    }

    /**
     * The four values become offset.xyzw. The first two are subtracted from the texture
     * coordinate, and both xy and zw shrink the divisor; for example, (0, 0, 0.5, 0) maps x from
     * 0..0.5 to 0..1, doubling v_texCoord.x.
     */
    public void setPadding(float top, float left, float width, float height) {
        if (offsetLocation == -1) offsetLocation = getUniformLocation("offset");
        GLES20.glUniform4f(offsetLocation, top, left, width, height);
    }

    /**
     * Reads four floats from the start of value.
     */
    public void setPadding(@Size(4) float[] value) {
        if (offsetLocation == -1) offsetLocation = getUniformLocation("offset");
        GLES20.glUniform4fv(offsetLocation, 1, value, 0);
    }

    /**
     * Goes through toAbsolute, then uploads the result the same way setBlurRadius does.
     */
    public void setBlurRadiusRelative(float value) {
        setBlurRadius(toAbsolute(value));
    }

    /**
     * Pixels, because tap offsets are divided by u_texSize. lod = max(log2(radius / 5), 0), so
     * radius 40 reads level 3.
     */
    public void setBlurRadius(float value) {
        // The radius also picks the mipmap level, so a larger radius reads a coarser level rather
        // than adding taps.
        if (blurRadiusLocation == -1) blurRadiusLocation = getUniformLocation("u_blurRadius");
        GLES20.glUniform1f(blurRadiusLocation, value);
    }

    /**
     * Sets u_delta, the direction the taps run in; each tap moves delta × percent × radius /
     * texSize. So a delta of (1, 0), a radius of 20 and a width of 1000 spread the taps over ±0.02
     * in x, 0.004 apart. The outer taps weigh 0, so the weights of the 11 taps sum to 5.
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
     * Goes through toRelativePosition, then sets u_endPosition.
     */
    public void setEndPoint(float x, float y) {
        setEndPosition(toRelativePosition(x, y));
    }

    /**
     * Same space as v_texCoord after the offset remap, with 0..1 across the texture.
     */
    public void setEndPosition(float x, float y) {
        if (endPositionLocation == -1) endPositionLocation = getUniformLocation("u_endPosition");
        GLES20.glUniform2f(endPositionLocation, x, y);
    }

    public void setEndPosition(@Size(2) float[] value) {
        if (endPositionLocation == -1) endPositionLocation = getUniformLocation("u_endPosition");
        GLES20.glUniform2fv(endPositionLocation, 1, value, 0);
    }

    /**
     * Goes through toRelativePosition, then sets u_startPosition.
     */
    public void setStartPoint(float x, float y) {
        setStartPosition(toRelativePosition(x, y));
    }

    /**
     * Example with a texture size of 2000×1000, so aspect 2 halves y differences: with start (0,
     * 0.5) and end (1, 0.5), a pixel at x 0.25 projects to 0.25. smoothstep turns that into
     * 0.15625, so the pixel's radius is 0.15625 of u_blurRadius.
     */
    public void setStartPosition(float x, float y) {
        if (startPositionLocation == -1) startPositionLocation = getUniformLocation("u_startPosition");
        GLES20.glUniform2f(startPositionLocation, x, y);
    }

    public void setStartPosition(@Size(2) float[] value) {
        if (startPositionLocation == -1) startPositionLocation = getUniformLocation("u_startPosition");
        GLES20.glUniform2fv(startPositionLocation, 1, value, 0);
    }

    /**
     * Integer sizes are uploaded as floats to the same uniform that setTexSize uses; both
     * components divide in the shader, so neither may be 0.
     */
    public void setTextureSize(int x, int y) {
        if (texSizeLocation == -1) texSizeLocation = getUniformLocation("u_texSize");
        GLES20.glUniform2f(texSizeLocation, x, y);
    }

    /**
     * Reads two floats from the start of value.
     */
    public void setTexSize(@Size(2) float[] value) {
        if (texSizeLocation == -1) texSizeLocation = getUniformLocation("u_texSize");
        GLES20.glUniform2fv(texSizeLocation, 1, value, 0);
    }
}
