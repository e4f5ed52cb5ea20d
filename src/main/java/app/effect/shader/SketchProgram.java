/*
 * Renders a textured quad as black-and-white strokes. A pixel is black if its Sobel edge strength
 * is high, or if its luminance falls under thresholds that add diagonal hatching; otherwise it is
 * white, and always opaque. The width and height uniforms convert texture coordinates to pixels so
 * that neighbor samples land one pixel apart. Delta sets the hatch spacing and intensity scales
 * every threshold. Locations are cached on the first setter call and apply to the program
 * currently in use.
 */
package app.effect.shader;

import android.opengl.GLES20;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

public abstract class SketchProgram extends GlDrawCall {

    public SketchProgram() {
        // All thresholds are multiplied by 2 - intensity. At intensity 1 a pixel is black when the
        // edge exceeds 0.4, when luminance is below 0.18, or when luminance is below 0.38 or 0.25
        // and the pixel lies on a hatch line. Hatch lines test mod(|height - 1 - x - y|, period)
        // <= 1.5, so they run where x + y is constant; with delta 10, strokes about 1.5 pixels
        // thick repeat every 10 pixels, and the darker stage every 3.
        super(new VertexShader(
                "" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "\n" +
                "varying highp vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "}"), new FragmentShader(
                "" +
                "precision mediump float;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform float width;\n" +
                "uniform float height;\n" +
                "uniform float delta;\n" +
                "\n" +
                "uniform float intensity;\n" +
                "\n" +
                "const float EPSILON = 0.0000001;\n" +
                "const vec3 weights = vec3(0.3, 0.59, 0.1);\n" +
                "\n" +
                "vec4 getColorAt(float x, float y) {\n" +
                "    return clamp(texture2D(u_image, vec2(x, y) / vec2(width, height)), 0.0, 1.0);\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "\n" +
                "  float x = v_texCoord.x * float(width);\n" +
                "  float y = v_texCoord.y * float(height);\n" +
                "\n" +
                "  vec4 color = getColorAt(x, y);\n" +
                "\n" +
                "  float lum = clamp(dot(color.rgb, weights), 0.0f, 1.0f);\n" +
                "\n" +
                "  // sample neightbors\n" +
                "  vec3 topLeft  = getColorAt(x - 1.0, y - 1.0).rgb;\n" +
                "  vec3 top      = getColorAt(x      , y - 1.0).rgb;\n" +
                "  vec3 topRight = getColorAt(x + 1.0, y - 1.0).rgb;\n" +
                "\n" +
                "  vec3 bottomLeft  = getColorAt(x - 1.0, y + 1.0).rgb;\n" +
                "  vec3 bottom      = getColorAt(x      , y + 1.0).rgb;\n" +
                "  vec3 bottomRight = getColorAt(x + 1.0, y + 1.0).rgb;\n" +
                "\n" +
                "  vec3 left  = getColorAt(x - 1.0, y).rgb;\n" +
                "  vec3 right = getColorAt(x + 1.0, y).rgb;\n" +
                "\n" +
                "  float horizontalSobel = dot( topLeft + 2.0 * top  + topRight   - bottomLeft - 2.0 * bottom - bottomRight, weights);\n" +
                "  float verticalSobel   = dot(-topLeft - 2.0 * left - bottomLeft + topRight   + 2.0 * right  + bottomRight, weights);\n" +
                "  float edge = sqrt(horizontalSobel * horizontalSobel + verticalSobel * verticalSobel);\n" +
                "\n" +
                "  float flippedX = height - x - 1.0;\n" +
                "\n" +
                "  bool isPixelBlack =\n" +
                "      // filter noise\n" +
                "      (edge > 0.4 * (2.0 - intensity))\n" +
                "      // if dark enough use first hatch stage, that is strokes with distance of 'delta'.\n" +
                "      || (lum < 0.38 * (2.0 - intensity) && mod(abs(flippedX - y), delta) <= 1.5)\n" +
                "      // if even darker use second hatch stage, that is strokes with distance of a third 'delta'.\n" +
                "      || (lum < 0.25 * (2.0 - intensity) && mod(abs(flippedX - y), delta * 0.3) <= 1.5)\n" +
                "      // if too dark, just output black\n" +
                "      || (lum < 0.18 * (2.0 - intensity));\n" +
                "\n" +
                "  vec4 outputColor = vec4(\n" +
                "      !isPixelBlack,\n" +
                "      !isPixelBlack,\n" +
                "      !isPixelBlack,\n" +
                "      1.0\n" +
                "  );\n" +
                "\n" +
                "  gl_FragColor = outputColor;\n" +
                "}"
        ));
    }

    /**
     * Cached uniform locations; -1 tells the setter to look the name up again.
     */
    public int imageLocation;
    public int deltaLocation;
    public int heightLocation;
    public int intensityLocation;
    public int widthLocation;

    {
        imageLocation = -1;
        deltaLocation = -1;
        heightLocation = -1;
        intensityLocation = -1;
        widthLocation = -1;
    }

    /**
     * Clears every handle so the next setters fetch their locations afresh.
     */
    @Override
    public void resetHandles() {
        imageLocation = -1;
        deltaLocation = -1;
        heightLocation = -1;
        intensityLocation = -1;
        widthLocation = -1;
    }

    /**
     * Stroke period in pixels, since the shader compares it against pixel coordinates; the second
     * hatch stage uses 0.3 times this value.
     */
    public void setHatchSize(float value) {
        if (deltaLocation == -1) deltaLocation = getUniformLocation("delta");
        GLES20.glUniform1f(deltaLocation, value);
    }

    /**
     * Must match the texture's pixel height for neighbor samples to sit one pixel apart; it also
     * shifts the hatch lines, and 0 makes getColorAt divide by zero.
     */
    public void setHeight(float value) {
        if (heightLocation == -1) heightLocation = getUniformLocation("height");
        GLES20.glUniform1f(heightLocation, value);
    }

    /**
     * Higher values shrink every threshold factor 2 - intensity; at 2 the factor is 0, so no
     * luminance test passes and any edge above 0 turns black.
     */
    public void setIntensity(float value) {
        if (intensityLocation == -1) intensityLocation = getUniformLocation("intensity");
        GLES20.glUniform1f(intensityLocation, value);
    }

    /**
     * Binds the layer's texture to u_image on texture unit 0.
     */
    public void setImage(BaseLayer baseLayer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image");
        baseLayer.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * Pixel width that scales x and turns pixel positions back into texture coordinates; with
     * width 500, one pixel step is 0.002 in texture space.
     */
    public void setWidth(float value) {
        if (widthLocation == -1) widthLocation = getUniformLocation("width");
        GLES20.glUniform1f(widthLocation, value);
    }
}
