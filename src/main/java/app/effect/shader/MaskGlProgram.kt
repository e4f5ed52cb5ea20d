/*
 * Cuts an image to the shape of a mask texture: each output pixel is the source pixel scaled on
 * all four channels by the mask's alpha, so mask alpha 0.5 halves both color and coverage, and the
 * mask's own colors are ignored.
 */
package app.effect.shader

import glprogram.GlProgramSource
import marker.ProgramMarker

/**
 * The source is read through a_backgroundTexCoord and the mask through a_texCoord, so the vertex
 * data can place the two textures independently.
 */
@GlProgramSource(
    create = "GlProgramBase_Mask",
    fragmentShaderCode = """
        precision mediump float;
               
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
               
        uniform #INPUT_TYPE u_image;
        uniform sampler2D u_maskTexture;
               
        void main() {
        vec4 sourceColor = clamp(texture2D(u_image, v_backgroundTexCoord), 0.0, 1.0);
        vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);
               
        // This works also of transparent input, because the sourceColor values are already with "Premultiplied Alpha"!
        gl_FragColor = sourceColor.rgba * maskColor.a;
        }
    """,
    vertexShaderCode = """
        attribute vec4 a_position;
        attribute vec4 a_texCoord;
        attribute vec4 a_backgroundTexCoord;

        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;

        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
            v_backgroundTexCoord = a_backgroundTexCoord.xy;
        }
    """,
)
@ProgramMarker
class MaskGlProgram : MaskProgram()
