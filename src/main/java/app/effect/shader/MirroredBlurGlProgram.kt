/*
 * Blurs an image everywhere except a band around the line through u_startPosition and
 * u_endPosition; the class adds nothing beyond the annotation's shaders. The fragment shader
 * measures each pixel's perpendicular distance to that line with a unit normal, with no aspect
 * correction, takes its absolute value so both sides match, and turns it into a blur radius that
 * is zero within u_size and reaches u_blurRadius after a further u_gradientSize.
 */
package app.effect.shader

import glprogram.GlProgramSource
import marker.ProgramMarker

/**
 * Example: size 0.1 and gradient 0.2 give no blur at distance 0.1, smoothstep(0.5) = 0.5 of the
 * radius at 0.2, and full blur from 0.3 on. Sampling uses the same 11-tap triangle-weighted loop
 * as the linear blur, at mip level log2(radius / 5).
 */
@GlProgramSource(
    create = "GlProgramBase_MirroredBlur",
    fragmentShaderCode = """
        precision highp float;
        
        uniform virtualMipMap2D u_image;// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.
        uniform #ABSOLUTE float u_blurRadius;
        uniform #RELATIVE float u_gradientSize;
        uniform #RELATIVE float u_size;
        
        uniform #RELATIVE vec2 u_startPosition;
        uniform #RELATIVE vec2 u_endPosition;
        uniform vec2 u_delta;
        uniform vec2 u_texSize;
        
        varying vec2 v_texCoord;
        
        const float blurSteps = 5.0;
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = vec4(0.0);
            float total = 0.0;
            vec2 normal = normalize(vec2(u_startPosition.y - u_endPosition.y, u_endPosition.x - u_startPosition.x));
        
            float radius = u_blurRadius * smoothstep(
            0.0,
            1.0,
            (abs(dot(v_texCoord - u_startPosition, normal)) - u_size) / u_gradientSize
            );
        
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
)
@ProgramMarker
class MirroredBlurGlProgram : MirroredBlurProgramBase()
