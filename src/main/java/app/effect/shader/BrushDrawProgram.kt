/*
 * Stamps a brush texture as GL point sprites: the vertex shader places each point at a_position.xy
 * with a pixel size of u_brushSize, and the fragment shader samples u_image across the whole
 * sprite through gl_PointCoord.
 */
package app.effect.shader

import glprogram.GlProgramSource as GlProgram
import marker.ProgramMarker

/**
 * u_stepAlpha scales all four channels, so a premultiplied texture stays premultiplied while it
 * fades.
 */
@ProgramMarker
@GlProgram(
   create = "GlProgramBase_BrushDraw",
   vertexShaderCode = """
        uniform float u_brushSize;
        attribute vec4 a_position;
        
        void main() {
            gl_Position = vec4(a_position.xy, 0.0, 1.0);
            gl_PointSize = u_brushSize;
        }
    """,
   fragmentShaderCode = """
        precision mediump float;
        
        uniform mediump #INPUT_TYPE u_image;
        uniform float u_stepAlpha;
        
        const float EPSILON = 0.0000001;
        
        void main() {
            vec4 faceColor = texture2D(u_image, gl_PointCoord);
            gl_FragColor = faceColor * u_stepAlpha;
        }
    """,
)
class BrushDrawProgram : BrushFilter()
