/*
 * Builds a GPU color-grading pass driven by a lookup-table image. The table is a square texture
 * split into a grid of tiles, one per blue level, with red along x and green along y inside each
 * tile. The fragment stage unpremultiplies the input and reads eight table entries around its
 * color. It interpolates red and green within two neighbouring blue tiles, then between those
 * tiles, and blends the result with the input by u_intensity. Setters cache uniform locations on
 * first use and need the program to be current.
 */
package app.effect.shader;

import android.opengl.GLES20;

import gl.quad.FragmentShader;
import gl.quad.GlDrawCall;
import gl.quad.VertexShader;
import render.surface.BaseLayer;

/**
 * Shader for applying a LookupTable.
 */
public abstract class LookupFilter extends GlDrawCall {

    /**
     * Each location field holds -1 until the matching setter first queries it.
     */
    public int imageLocation = -1;
    public int horizontalTileCountLocation = -1;
    public int intensityLocation = -1;
    public int texResLocation = -1;
    public int verticalTileCountLocation = -1;
    public int lutTextureLocation = -1;

    public LookupFilter() {
        // Example with u_texRes 512 and 8×8 tiles: ranges are (63, 63, 63) and each tile is 64
        // pixels. Color (0.5, 0.25, 0.75) scales to (31.5, 15.75, 47.25). Blue floor 47 is tile
        // column 7, row 5, at pixel (448, 320); blue ceil 48 is column 0, row 6, at (0, 384).
        // Fractions (0.5, 0.75, 0.25) weight red, green, then blue.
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
                "}"
            ),
            new FragmentShader("" +
                "precision mediump float; // highp recommended because otherwise the values can beyond the range.\n" +
                "\n" +
                "// Input Image #INPUT_TYPE is replaced with the input image type. ex. sampler2D or samplerExternalOES\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "// Lut-Texture with config MIN_FILTER and MAG_FILTER: GL_NEAREST, WRAP_S and WRAP_T: CLAMP_TO_EDGE, MIPMAP: NO!!!\n" +
                "uniform sampler2D u_lutTexture;\n" +
                "\n" +
                "uniform float u_texRes;     // Texture-Resolution, must be power of 2: 64, 128, 256, 512, 1024, 2048, 4096\n" +
                "uniform float u_hTileCount; // Horizontal Blue Tiles\n" +
                "uniform float u_vTileCount; // Vertical Blue Tiles\n" +
                "uniform float u_intensity;  // Internsity of the mapped color range(0.0 - 1.0). (Values over 1.0 are possible and do intense the color differenz it's a nice effect.)\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "const float EPSILON = 0.000001;\n" +
                "\n" +
                "// Try to get the exact pixel of the lut map image\n" +
                "vec3 lutColor(int texPosX, int texPosY) {\n" +
                "    return texture2D(u_lutTexture, (0.5 / u_texRes) + vec2(float(texPosX), float(texPosY)) / u_texRes).rgb;\n" +
                "}\n" +
                "\n" +
                "vec3 bilinearInterpolate(vec3 cRfGf, vec3 cRfGc, vec3 cRcGf, vec3 cRcGc, float redFract, float greenFract) {\n" +
                "    return mix(mix(cRfGf, cRcGf, redFract), mix(cRfGc, cRcGc, redFract), greenFract);\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 inputColor = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
                "\n" +
                "    // Revert premultiplied alpha\n" +
                "    vec3 sourceColor = vec3(inputColor.rgb / max(inputColor.a, EPSILON));\n" +
                "\n" +
                "    //float rRange = floor(u_texRes / u_hTileCount - 1.0);\n" +
                "    //float gRange = floor(u_texRes / u_vTileCount - 1.0);\n" +
                "    //float bRange = floor(u_hTileCount * u_hTileCount - 1.0);\n" +
                "\n" +
                "    vec3 ranges;\n" +
                "    ranges.r = floor(u_texRes / u_hTileCount - 1.0);\n" +
                "    ranges.g = floor(u_texRes / u_vTileCount - 1.0);\n" +
                "    ranges.b = floor(u_hTileCount * u_vTileCount - 1.0);\n" +
                "\n" +
                "    ivec3 floorColor = ivec3(sourceColor * ranges);\n" +
                "    ivec3 ceilColor  = ivec3(ceil(sourceColor * ranges));\n" +
                "\n" +
                "    ivec2 tileCount = ivec2(u_hTileCount, u_vTileCount);\n" +
                "\n" +
                "    ivec2 tileFloor; // Blue tile index\n" +
                "    tileFloor.y = floorColor.b / tileCount.x;\n" +
                "    tileFloor.x = floorColor.b - (tileFloor.y * tileCount.x);\n" +
                "\n" +
                "    ivec2 tileCeil; // Blue tile index\n" +
                "    tileCeil.y = ceilColor.b / tileCount.x;\n" +
                "    tileCeil.x = ceilColor.b - (tileCeil.y * tileCount.x);\n" +
                "\n" +
                "    // Map tile index to tile pixel pos.\n" +
                "    tileFloor *= ivec2(u_texRes) / tileCount;\n" +
                "    tileCeil  *= ivec2(u_texRes) / tileCount;\n" +
                "\n" +
                "    vec3 lutPrecisionFracts = fract(sourceColor * ranges);\n" +
                "\n" +
                "    // Interpolate between red and green\n" +
                "    vec3 lutColorFB = bilinearInterpolate(\n" +
                "        lutColor(tileFloor.x + floorColor.r, tileFloor.y + floorColor.g),\n" +
                "        lutColor(tileFloor.x + floorColor.r, tileFloor.y + ceilColor.g),\n" +
                "        lutColor(tileFloor.x + ceilColor.r,  tileFloor.y + floorColor.g),\n" +
                "        lutColor(tileFloor.x + ceilColor.r,  tileFloor.y + ceilColor.g),\n" +
                "        lutPrecisionFracts.r,\n" +
                "        lutPrecisionFracts.g\n" +
                "    );\n" +
                "    vec3 lutColorCB = bilinearInterpolate(\n" +
                "        lutColor(tileCeil.x + floorColor.r, tileCeil.y + floorColor.g),\n" +
                "        lutColor(tileCeil.x + floorColor.r, tileCeil.y + ceilColor.g),\n" +
                "        lutColor(tileCeil.x + ceilColor.r,  tileCeil.y + floorColor.g),\n" +
                "        lutColor(tileCeil.x + ceilColor.r,  tileCeil.y + ceilColor.g),\n" +
                "        lutPrecisionFracts.r,\n" +
                "        lutPrecisionFracts.g\n" +
                "    );\n" +
                "\n" +
                "    // Interpolate between the blue values\n" +
                "    vec3 interpolation = mix(lutColorFB, lutColorCB, lutPrecisionFracts.b);\n" +
                "\n" +
                "    // Mix the intensity and do premultiplie alpha\n" +
                "    gl_FragColor = clamp(mix(inputColor, vec4(interpolation.rgb * inputColor.a, inputColor.a), u_intensity), 0.0, 1.0);\n" +
                "}" +
            ""
        ));
    }

    /**
     * Clears all six cached locations so the next setters query the program again.
     */
    @Override
    public void resetLocations() {
        imageLocation          = -1;
        horizontalTileCountLocation = -1;
        intensityLocation      = -1;
        texResLocation         = -1;
        verticalTileCountLocation   = -1;
        lutTextureLocation     = -1;
    }

    /**
     * Sets the number of tile columns. The shader truncates it to an int for tile indexing, so
     * pass a whole number. It sets the red range to texRes / columns - 1 and, with the row count,
     * the blue range to columns × rows - 1.
     */
    public void setHorizontalTiles(float horizontalTileCount) {
        if (horizontalTileCountLocation == -1) {
            horizontalTileCountLocation = getUniformLocation("u_hTileCount");
        }
        GLES20.glUniform1f(horizontalTileCountLocation, horizontalTileCount);
    }

    /**
     * Binds the input on texture unit 0, apart from the table on unit 1, so the two samplers read
     * different textures.
     */
    public void setImage(BaseLayer texture) {
        if (imageLocation == -1) {
            imageLocation = getUniformLocation("u_image");
        }
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * 0 leaves the input unchanged and 1 applies the table fully. Values above 1 push beyond the
     * table color before the final clamp, and the table color is multiplied by the input alpha.
     */
    public void setIntensity(float intensity) {
        if (intensityLocation == -1) {
            intensityLocation = getUniformLocation("u_intensity");
        }
        GLES20.glUniform1f(intensityLocation, intensity);
    }

    /**
     * Binds the table on texture unit 1 through u_lutTexture.
     */
    public void setLutTexture(BaseLayer texture) {
        if (lutTextureLocation == -1) {
            lutTextureLocation = getUniformLocation("u_lutTexture");
        }
        texture.bindTexture(lutTextureLocation, GLES20.GL_TEXTURE1);
    }

    /**
     * Sets the table width in pixels. The shader uses it for both axes, so the table is treated as
     * square, and for the half-texel offset, so a wrong value makes lookups land between texels.
     */
    public void setTextureSize(float texRes) {
        if (texResLocation == -1) {
            texResLocation = getUniformLocation("u_texRes");
        }
        GLES20.glUniform1f(texResLocation, texRes);
    }

    /**
     * Sets the number of tile rows, truncated to an int in the shader. It sets the green range to
     * texRes / rows - 1. Blue tiles are numbered row by row using the column count.
     */
    public void setVerticalTiles(float verticalTileCount) {
        if (verticalTileCountLocation == -1) {
            verticalTileCountLocation = getUniformLocation("u_vTileCount");
        }
        GLES20.glUniform1f(verticalTileCountLocation, verticalTileCount);
    }
}
