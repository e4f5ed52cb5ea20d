/*
 * Turns a textured quad into a two-color image. Each sampled pixel is un-premultiplied, and its
 * tones are curved by an intensity value. Its luminance then picks a blend between a dark and a
 * light color, and the result is premultiplied again. Uniform locations are cached in the public
 * fields and fetched by name on the first setter call, and the setters only affect the program
 * currently in use.
 */
package app.effect.shader;

import android.opengl.GLES20;

import androidx.annotation.Size;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

/**
 * Use this program for rendering with bound texture as shader input, to add the
 * "Duotone" effect.
 */
public abstract class DuotoneProgram extends GlDrawCall {

    public DuotoneProgram() {
        // In mapColor an intensity above 0 lifts tones with 1 - (1 - c)^(i + 1), and any other
        // value darkens them with c^(1 - i). For c = 0.5, i = 1 gives 0.75, i = -1 gives 0.25, and
        // i = 0 keeps 0.5. The weighted luminance then blends from u_dark at 0 to u_light at 1,
        // and the output alpha is that blend's alpha times the source alpha. Dividing by
        // max(alpha, EPSILON) avoids division by zero for fully transparent pixels.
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
                "}"
        ), new FragmentShader(
                "" +
                "precision mediump float; // highp recommended because otherwise the values can beyond the range.\n" +
                "\n" +
                "// Input Image #INPUT_TYPE is replaced with the input image type. ex. sampler2D or samplerExternalOES\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform float u_intensity;\n" +
                "\n" +
                "uniform vec4 u_light;\n" +
                "uniform vec4 u_dark;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "const float EPSILON = 0.000001;\n" +
                "const vec3 GRAYSCALE_WEIGHTS = vec3(0.2126, 0.7152, 0.0722);\n" +
                "\n" +
                "vec4 mapColor(vec4 color) {\n" +
                "    if (u_intensity > 0.0) {\n" +
                "        color.rgb = 1.0 - pow(1.0 - color.rgb, vec3(max(u_intensity + 1.0, EPSILON)));\n" +
                "    } else {\n" +
                "        color.rgb = pow(color.rgb, vec3(max(-u_intensity + 1.0, EPSILON)));\n" +
                "    }\n" +
                "\n" +
                "    // Colorimetric (perceptual luminance-preserving) RGB to grayscale conversion\n" +
                "    // https://en.wikipedia.org/wiki/Grayscale#Colorimetric_(perceptual_luminance-preserving)_conversion_to_grayscale\n" +
                "    float luminance = dot(GRAYSCALE_WEIGHTS, color.rgb);\n" +
                "\n" +
                "    // Apply DuoTone\n" +
                "    vec4 duotone = mix(u_dark, u_light, clamp(luminance, 0.0, 1.0));\n" +
                "    duotone.a *= color.a;\n" +
                "\n" +
                "    return duotone;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                "    color.rgb /= max(color.a, EPSILON);       // Revert premultiplied alpha\n" +
                "    color = mapColor(color);\n" +
                "    color.rgb *= color.a;\n" +
                "    gl_FragColor = color;\n" +
                "}"
        ));
    }

    /**
     * Cached uniform locations; -1 marks a handle that the next setter will look up by name.
     */
    public int imageLocation;
    public int intensityLocation;
    public int darkLocation;
    public int lightLocation;

    {
        imageLocation = -1;
        intensityLocation = -1;
        darkLocation = -1;
        lightLocation = -1;
    }

    /**
     * Clears every cached handle so the following setter calls fetch their locations again.
     */
    @Override
    public void resetHandles() {
        imageLocation = -1;
        intensityLocation = -1;
        darkLocation = -1;
        lightLocation = -1;
    }

    /**
     * Binds the layer's texture to u_image on texture unit 0; the program must be in use for the
     * sampler uniform to take the unit.
     */
    public void setImage(BaseLayer baseLayer) {
        if (imageLocation == -1) imageLocation = getUniformLocation("u_image");
        baseLayer.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * Positive values brighten and negative values darken the tones before the duotone mapping; 0
     * leaves them unchanged.
     */
    public void setIntensity(float value) {
        if (intensityLocation == -1) intensityLocation = getUniformLocation("u_intensity");
        GLES20.glUniform1f(intensityLocation, value);
    }

    /**
     * The color reached at luminance 1; its alpha also scales the output alpha before the final
     * premultiply.
     */
    public void setLightColor(float r, float g, float b, float a) {
        if (lightLocation == -1) lightLocation = getUniformLocation("u_light");
        GLES20.glUniform4f(lightLocation, r, g, b, a);
    }

    public void setLightColor(@Size(4) float[] value) {
        if (lightLocation == -1) lightLocation = getUniformLocation("u_light");
        GLES20.glUniform4fv(lightLocation, 1, value, 0);
    }

    /**
     * The color used at luminance 0; such pixels take this color, with its alpha multiplied by the
     * source alpha before premultiplying.
     */
    public void setDarkColor(float r, float g, float b, float a) {
        if (darkLocation == -1) darkLocation = getUniformLocation("u_dark");
        GLES20.glUniform4f(darkLocation, r, g, b, a);
    }

    public void setDarkColor(@Size(4) float[] value) {
        if (darkLocation == -1) darkLocation = getUniformLocation("u_dark");
        GLES20.glUniform4fv(darkLocation, 1, value, 0);
    }
}
