/*
 * Blurs along one direction, u_delta, using eleven taps spread over u_blurRadius pixels with
 * triangular weights, and reads from a coarser level of detail as the radius grows.
 */
package app.effect.shader

import glprogram.GlProgramSource as GlProgram
import marker.ProgramMarker

/**
 * The vertex shader maps the texture range from offset.xy to 1 - offset.zw onto 0..1, so with all
 * offsets at 0.1, 0.1 maps to 0 and 0.9 maps to 1. The weights 1 - |t/5| sum to 5 and give the two
 * outer taps zero weight. lod is log2(radius / 5), so a radius of 40 samples level 3.
 */
@ProgramMarker
@GlProgram(
   create = "GlProgramBase_GaussianBlur",
   vertexShaderCode = """
        attribute highp vec4 a_position;
        attribute highp vec4 a_texCoord;
        uniform highp vec4 offset;
        varying mediump vec2 v_texCoord;
        
        void main() {
            gl_Position = a_position;
            vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);
            v_texCoord = offsetCords.xy;
        }
    """,
   fragmentShaderCode = """
        precision highp float;
        
        uniform virtualMipMap2D u_image;// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.
        
        uniform #ABSOLUTE float u_blurRadius;
        
        uniform vec2 u_delta;
        uniform vec2 u_texSize;
        
        varying vec2 v_texCoord;
        
        const float blurSteps = 5.0;
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = vec4(0.0);
            float total = 0.0;
        
            float radius = u_blurRadius;
        
            float percent;
            float weight;
            vec4 samplePix;
        
            float lod = max(log2(radius / blurSteps), 0.0);
            for (float t = -blurSteps; t <= blurSteps; t++) {
                percent = t / blurSteps;
        
                samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);
        
                weight = (1.0 - abs(percent));
                color += samplePix * weight;
                total += weight;
            }
        
            color /= max(total, EPSILON);
        
            gl_FragColor = clamp(color, 0.0, 1.0);
        }
    """,
)
class GaussianBlurProgram : OffsetBlurProgram()
