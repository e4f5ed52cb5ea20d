/*
 * Fills everything outside the background with one color and leaves the inside transparent. A
 * fragment counts as outside when v_backgroundTexCoord leaves 0..1 on either axis.
 */
package app.effect.shader

import glprogram.GlProgramSource as GlProgram
import marker.ProgramMarker

/**
 * The output is premultiplied, so a u_background_color of (1, 0, 0, 0.5) is written as (0.5, 0, 0,
 * 0.5), and any inside fragment gets all zeros.
 */
@ProgramMarker
@GlProgram(
   create = "GlProgramBase_ObviLixColorCut",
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
   fragmentShaderCode = """
        precision mediump float;
        
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
        
        uniform vec4 u_background_color;
        
        void main() {
          gl_FragColor = mix(
              vec4(0.,0.,0., 0.),
              vec4(u_background_color.rgb * u_background_color.a, u_background_color.a),
              float(
                  v_backgroundTexCoord.x < 0.0 || // Left
                  v_backgroundTexCoord.y < 0.0 || // Top
                  v_backgroundTexCoord.x > 1.0 || // Right
                  v_backgroundTexCoord.y > 1.0    // Bottom
              )
          );
        }
    """,
)
class TextColorCutProgram : TextColorCutEffectBase()
